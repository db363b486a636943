// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

public class Description {

  private String mText;

  public void setText(String text) {
    mText = text;
  }
}
