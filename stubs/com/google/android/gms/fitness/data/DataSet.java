// Stand-in for Google Fit's DataSet: data points of one type.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
  private final List<DataPoint> points;

  /**
   * Has no data source or type, unlike the real DataSet.
   */
  public DataSet(List<DataPoint> points) {
    this.points = points;
  }

  public List<DataPoint> getDataPoints() {
    return points;
  }
}
