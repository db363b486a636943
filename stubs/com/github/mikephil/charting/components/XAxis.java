// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

public class XAxis {

  private XAxisPosition mPosition;

  public void setPosition(XAxisPosition position) {
    mPosition = position;
  }

  /**
   * Only BOTTOM here. MPAndroidChart also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
   */
  public enum XAxisPosition { BOTTOM }
}
