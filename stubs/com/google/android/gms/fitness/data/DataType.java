// Stand-in for Google Fit's DataType: the types the app reads and their aggregates.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

/**
 * Compares by identity, unlike the real class.
 */
public final class DataType {
  public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", new Field("steps"));
  public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", new Field("steps"));
  public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", new Field("distance"));
  public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", new Field("distance"));
  public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", new Field("calories"));
  public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", new Field("calories"));
  public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", new Field("activity"));
  /**
   * Has only the activity field; the real summary also has duration and segment count.
   */
  public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("com.google.activity.summary", new Field("activity"));

  private final String name;
  private final List<Field> fields;

  private DataType(String name, Field field) {
    this.name = name;
    this.fields = Collections.singletonList(field);
  }

  public String getName() {
    return name;
  }

  public List<Field> getFields() {
    return fields;
  }
}
