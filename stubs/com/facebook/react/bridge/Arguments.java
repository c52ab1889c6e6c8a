// Stand-in for React Native's Arguments: makes maps and arrays on plain Java collections and turns
// JS-like values (Map, List, Double, String, Boolean, null) into them and back.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public final class Arguments {
  private Arguments() {
  }

  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableArray createArray() {
    return new WritableArray();
  }

  public static WritableMap makeNativeMap(Map<String, Object> map) {
    WritableMap result = createMap();
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      result.values.put(entry.getKey(), fromJava(entry.getValue()));
    }
    return result;
  }

  public static WritableArray makeNativeArray(List<?> list) {
    WritableArray result = createArray();
    for (Object value : list) {
      result.values.add(fromJava(value));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  static Object fromJava(Object value) {
    if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
    if (value instanceof List) return makeNativeArray((List<?>) value);
    return value;
  }

  static Object toJava(Object value) {
    if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
    if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
    return value;
  }
}
