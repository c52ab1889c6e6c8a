// Stand-in for React Native's ReactContext, with the bridge's part: it holds the current activity,
// the activity-event listeners, every package's native modules and view managers, and calls a
// module's @ReactMethod by names with JS-like values as the JS runtime would.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ViewManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final List<ViewManager> viewManagers = new ArrayList<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<RCTDeviceEventEmitter> deviceEventListeners = new CopyOnWriteArrayList<>();
  private final RCTDeviceEventEmitter emitter = (eventName, data) -> {
    for (RCTDeviceEventEmitter listener : deviceEventListeners) {
      listener.emit(eventName, data);
    }
  };
  /**
   * Held strongly until onHostDestroy clears it, where React Native's ReactContext keeps only a
   * weak reference to the activity.
   */
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Builds every package's native modules and view managers with this context. */
  public void initialize(List<ReactPackage> packages) {
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules((ReactApplicationContext) this)) {
        // A later package's module with the same name silently replaces the earlier one, where
        // React Native rejects such a clash unless the module allows overriding.
        nativeModules.put(module.getName(), module);
      }
      viewManagers.addAll(reactPackage.createViewManagers((ReactApplicationContext) this));
    }
  }

  public Map<String, NativeModule> getNativeModules() {
    return nativeModules;
  }

  public List<ViewManager> getViewManagers() {
    return viewManagers;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Only records the activity, where React Native's ReactContext also calls its lifecycle
   * listeners here.
   */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity == activity) currentActivity = null;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.remove(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }

  /** The JS modules native code may call; only the device event emitter exists here. */
  @SuppressWarnings("unchecked")
  public <T> T getJSModule(Class<T> jsInterface) {
    if (jsInterface != RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }
    return (T) emitter;
  }

  /** Attaches a listener that sees every device event a module emits. */
  public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
    deviceEventListeners.add(listener);
  }

  /**
   * Calls a module's @ReactMethod as JS would: numbers come as Double and are converted to the
   * parameter's type, maps and lists become ReadableMap and ReadableArray, and a promise is appended
   * when the method's last parameter is one. A method without a promise resolves the returned
   * promise with its return value.
   */
  public PromiseImpl invoke(String moduleName, String methodName, Object... args) {
    NativeModule module = nativeModules.get(moduleName);
    if (module == null) throw new IllegalArgumentException("No native module " + moduleName);
    for (Method method : module.getClass().getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
      int count = withPromise ? types.length - 1 : types.length;
      if (!method.getName().equals(methodName) || count != args.length
          || !method.isAnnotationPresent(ReactMethod.class)) {
        continue;
      }
      PromiseImpl promise = new PromiseImpl();
      Object[] values = new Object[types.length];
      for (int i = 0; i < count; i++) {
        values[i] = fromJs(args[i], types[i]);
      }
      if (withPromise) values[count] = promise;
      try {
        Object result = method.invoke(module, values);
        if (!withPromise) promise.resolve(result);
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof RuntimeException
            ? (RuntimeException) e.getCause()
            : new RuntimeException(e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      return promise;
    }
    throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
  }

  private static Object fromJs(Object value, Class<?> type) {
    if (value instanceof Number) {
      Number number = (Number) value;
      if (type == int.class || type == Integer.class) return number.intValue();
      if (type == long.class || type == Long.class) return number.longValue();
      if (type == float.class || type == Float.class) return number.floatValue();
      return number.doubleValue();
    }
    return Arguments.fromJava(value);
  }
}
