// Stand-in for Google Fit's Field: a named value of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
  private final String name;

  /**
   * Carries no value format, unlike the real Field.
   */
  public Field(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
