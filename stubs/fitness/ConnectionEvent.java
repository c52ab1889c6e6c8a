// Stand-in for Google Fit's FitnessOptions (obfuscated here as ConnectionEvent): the data types an
// app asks access to.
package fitness;

import com.google.android.gms.fitness.data.DataType;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ConnectionEvent {
  private final Set<String> typeNames;

  private ConnectionEvent(Set<String> typeNames) {
    this.typeNames = typeNames;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Set<String> getTypeNames() {
    return typeNames;
  }

  public static final class Builder {
    private final Set<String> typeNames = new LinkedHashSet<>();

    /** accessType 0 is read access, the only kind the app asks for. */
    public Builder addDataType(DataType dataType, int accessType) {
      typeNames.add(dataType.getName());
      return this;
    }

    public ConnectionEvent build() {
      return new ConnectionEvent(typeNames);
    }
  }
}
