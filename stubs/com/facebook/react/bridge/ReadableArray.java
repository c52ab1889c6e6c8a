// Stand-in for React Native's ReadableArray, on a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike React Native's interface, has no typed getters.
 */
public class ReadableArray {
  protected final List<Object> values = new ArrayList<>();

  public int size() {
    return values.size();
  }

  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (Object value : values) {
      list.add(Arguments.toJava(value));
    }
    return list;
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
