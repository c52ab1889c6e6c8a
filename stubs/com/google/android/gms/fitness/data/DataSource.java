// Stand-in for Google Fit's DataSource: the app and stream a data point comes from ("user_input"
// marks manual entries).
package com.google.android.gms.fitness.data;

/**
 * Compares by identity, while the real class compares stream identifiers.
 */
public final class DataSource {
  public static final int TYPE_DERIVED = 1;

  private final String appPackageName;
  private final DataType dataType;
  private final String streamName;

  private DataSource(String appPackageName, DataType dataType, String streamName) {
    this.appPackageName = appPackageName;
    this.dataType = dataType;
    this.streamName = streamName;
  }

  public DataType getDataType() {
    return dataType;
  }

  public String getStreamName() {
    return streamName;
  }

  public String getAppPackageName() {
    return appPackageName;
  }

  public static final class Builder {
    private String appPackageName = "";
    private DataType dataType;
    private String streamName = "";

    public Builder setAppPackageName(String appPackageName) {
      this.appPackageName = appPackageName;
      return this;
    }

    public Builder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    /** Raw or derived; the stand-in keeps no difference. */
    public Builder setType(int type) {
      return this;
    }

    public Builder setStreamName(String streamName) {
      this.streamName = streamName;
      return this;
    }

    public DataSource build() {
      // Builds without a data type, where the real builder throws.
      return new DataSource(appPackageName, dataType, streamName);
    }
  }
}
