// Stand-in for Google Fit's DataPoint: a value over a time interval from a data source.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
  private final DataSource source;
  private final long startMillis;
  private final long endMillis;
  private final Number value;

  public DataPoint(DataSource source, long start, long end, TimeUnit unit, Number value) {
    this.source = source;
    this.startMillis = unit.toMillis(start);
    this.endMillis = unit.toMillis(end);
    this.value = value;
  }

  public DataType getDataType() {
    return source.getDataType();
  }

  public DataSource getOriginalDataSource() {
    return source;
  }

  /**
   * Ignores the field, so each point holds one value, unlike the real per-field lookup.
   */
  public Value getValue(Field field) {
    return new Value(value);
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }
}
