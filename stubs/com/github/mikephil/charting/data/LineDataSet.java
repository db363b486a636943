// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class LineDataSet {

  private final List<Entry> mValues;
  private final String mLabel;
  private IValueFormatter mValueFormatter;
  private Legend.LegendForm mForm;
  private int mColor;
  private int mCircleColor;
  private int mValueTextColor;
  private float mValueTextSize;
  private float mLineWidth;
  private float mCircleRadius;
  private float mCircleHoleRadius;

  public LineDataSet(List<Entry> values, String label) {
    mValues = values;
    mLabel = label;
  }

  public List<Entry> getValues() {
    return mValues;
  }

  public String getLabel() {
    return mLabel;
  }

  public void setValueFormatter(IValueFormatter formatter) {
    mValueFormatter = formatter;
  }

  public void setForm(Legend.LegendForm form) {
    mForm = form;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public void setCircleColor(int color) {
    mCircleColor = color;
  }

  public void setValueTextColor(int color) {
    mValueTextColor = color;
  }

  public void setValueTextSize(float size) {
    mValueTextSize = size;
  }

  /**
   * Only keeps the raw number here, unlike MPAndroidChart's LineDataSet, which converts the line
   * width from dp to pixels for drawing; this stub draws nothing.
   */
  public void setLineWidth(float width) {
    mLineWidth = width;
  }

  public void setCircleRadius(float radius) {
    mCircleRadius = radius;
  }

  public void setCircleHoleRadius(float radius) {
    mCircleHoleRadius = radius;
  }
}
