// Stand-in for React Native's ViewManager: makes a view for JS (createView runs createViewInstance
// then addEventEmitters) and sets its props through the manager's @ReactProp setters
// (updateProperties), as React Native's UI manager does.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View, C> {
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {
  }

  public T createView(ThemedReactContext reactContext) {
    T view = createViewInstance(reactContext);
    addEventEmitters(reactContext, view);
    return view;
  }

  public void updateProperties(T view, ReadableMap props) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop == null || !props.hasKey(prop.name())) continue;
      Class<?> type = method.getParameterTypes()[1];
      String name = prop.name();
      // Any other parameter type is read as a double, while React Native also sets int, float and
      // boxed props and passes the @ReactProp default when a value is null.
      Object value = type == ReadableArray.class ? props.getArray(name)
          : type == ReadableMap.class ? props.getMap(name)
          : type == String.class ? props.getString(name)
          : type == boolean.class ? props.getBoolean(name)
          : props.getDouble(name);
      try {
        method.invoke(this, view, value);
      } catch (IllegalAccessException | InvocationTargetException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
