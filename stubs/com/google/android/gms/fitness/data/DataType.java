// Stand-in for Google Fit's DataType, under the obfuscated names the app reads: f/T step count
// delta and its aggregate, D/U distance, t/V calories, w/S activity segments and their summary.
package com.google.android.gms.fitness.data;

import data.Field;
import java.util.Collections;
import java.util.List;

public final class DataType {
  public static final DataType f = new DataType("com.google.step_count.delta", new Field("steps"));
  public static final DataType T = new DataType("com.google.step_count.delta", new Field("steps"));
  public static final DataType D = new DataType("com.google.distance.delta", new Field("distance"));
  public static final DataType U = new DataType("com.google.distance.delta", new Field("distance"));
  public static final DataType t = new DataType("com.google.calories.expended", new Field("calories"));
  public static final DataType V = new DataType("com.google.calories.expended", new Field("calories"));
  public static final DataType w = new DataType("com.google.activity.segment", new Field("activity"));
  public static final DataType S = new DataType("com.google.activity.summary", new Field("activity"));

  private final String name;
  private final List<Field> fields;

  private DataType(String name, Field field) {
    this.name = name;
    this.fields = Collections.singletonList(field);
  }

  public String getName() {
    return name;
  }

  /** getFields */
  public List<Field> x() {
    return fields;
  }
}
