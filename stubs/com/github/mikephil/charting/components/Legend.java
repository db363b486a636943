// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {

  private float mTextSize;

  public void setTextSize(float size) {
    mTextSize = size;
  }

  /**
   * Only SQUARE here. MPAndroidChart's LegendForm also has NONE, EMPTY, DEFAULT, CIRCLE and LINE.
   */
  public enum LegendForm { SQUARE }
}
