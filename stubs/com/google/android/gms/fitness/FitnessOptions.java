// Stand-in for Google Fit's FitnessOptions: the data types an app asks access to.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FitnessOptions {
  public static final int ACCESS_READ = 0;

  private final Set<String> typeNames;

  private FitnessOptions(Set<String> typeNames) {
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

    /** Read access is the only kind the app asks for. */
    public Builder addDataType(DataType dataType, int accessType) {
      // The accessType is ignored; the real builder keeps read and write access apart.
      typeNames.add(dataType.getName());
      return this;
    }

    public FitnessOptions build() {
      return new FitnessOptions(typeNames);
    }
  }
}
