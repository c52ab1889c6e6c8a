// Stand-in for Google Fit's Value.
package com.google.android.gms.fitness.data;

public final class Value {
  private final Number value;

  public Value(Number value) {
    this.value = value;
  }

  /**
   * Converts any number; the real Value requires int format.
   */
  public int asInt() {
    return value.intValue();
  }

  public float asFloat() {
    return value.floatValue();
  }
}
