// Stand-in for Google Fit's DataSource: the app and stream a data point comes from ("user_input"
// marks manual entries). C() is getStreamName, A() getAppPackageName.
package data;

import com.google.android.gms.fitness.data.DataType;

public final class DataSource {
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

  public String C() {
    return streamName;
  }

  public String A() {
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

    /** Raw (0) or derived (1); the stand-in keeps no difference. */
    public Builder setType(int type) {
      return this;
    }

    public Builder setStreamName(String streamName) {
      this.streamName = streamName;
      return this;
    }

    public DataSource build() {
      return new DataSource(appPackageName, dataType, streamName);
    }
  }
}
