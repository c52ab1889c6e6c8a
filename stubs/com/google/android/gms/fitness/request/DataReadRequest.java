// Stand-in for Google Fit's DataReadRequest: aggregated reads of data types, bucketed by time.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
  public final List<DataType> inputTypes;
  public final long bucketMillis;
  public final long startMillis;
  public final long endMillis;

  private DataReadRequest(List<DataType> inputTypes, long bucketMillis, long startMillis, long endMillis) {
    this.inputTypes = inputTypes;
    this.bucketMillis = bucketMillis;
    this.startMillis = startMillis;
    this.endMillis = endMillis;
  }

  public static final class Builder {
    private final List<DataType> inputTypes = new ArrayList<>();
    private long bucketMillis;
    private long startMillis;
    private long endMillis;

    /**
     * The output type is ignored, so results come back in the input type.
     */
    public Builder aggregate(DataType input, DataType output) {
      inputTypes.add(input);
      return this;
    }

    public Builder aggregateFromSource(DataSource source) {
      // Keeps only the source's type, so reads cover every source, unlike the real request.
      inputTypes.add(source.getDataType());
      return this;
    }

    public Builder bucketByTime(int duration, TimeUnit unit) {
      bucketMillis = unit.toMillis(duration);
      return this;
    }

    public Builder setTimeRange(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    public DataReadRequest build() {
      if (inputTypes.isEmpty() || bucketMillis <= 0 || startMillis > endMillis) {
        throw new IllegalStateException("Invalid read request");
      }
      return new DataReadRequest(inputTypes, bucketMillis, startMillis, endMillis);
    }
  }
}
