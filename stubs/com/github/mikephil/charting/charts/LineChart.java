// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {

  private final Legend mLegend = new Legend();
  private final XAxis mXAxis = new XAxis();
  private final YAxis mAxisRight = new YAxis();
  private Description mDescription;
  private LineData mData;
  private int mNoDataTextColor;

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDescription(Description description) {
    mDescription = description;
  }

  public Legend getLegend() {
    return mLegend;
  }

  public XAxis getXAxis() {
    return mXAxis;
  }

  public YAxis getAxisRight() {
    return mAxisRight;
  }

  public void animateXY(int durationMillisX, int durationMillisY) {
  }

  public void setNoDataTextColor(int color) {
    mNoDataTextColor = color;
  }

  public void setData(LineData data) {
    mData = data;
  }

  public LineData getData() {
    return mData;
  }

  public void clear() {
    mData = null;
  }

  /**
   * Here the data is dropped and getData gives null. In MPAndroidChart, clearValues empties the
   * data's sets but keeps the data object.
   */
  public void clearValues() {
    mData = null;
  }
}
