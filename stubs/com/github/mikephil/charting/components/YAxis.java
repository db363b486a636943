// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

public class YAxis {

  private boolean mEnabled = true;

  public void setEnabled(boolean enabled) {
    mEnabled = enabled;
  }
}
