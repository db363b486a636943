// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served), a chart renderer: it
// keeps what the app gives it and draws nothing.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {

  private final List<LineDataSet> mDataSets;

  public LineData(LineDataSet... dataSets) {
    mDataSets = Arrays.asList(dataSets);
  }

  public List<LineDataSet> getDataSets() {
    return mDataSets;
  }
}
