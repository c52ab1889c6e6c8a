// Stand-in for React Native's ReactNativeHost. In place of the JS runtime it builds, once, the
// ReactApplicationContext with every package's native modules and view managers.
package com.facebook.react;

import android.app.Application;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  public abstract List<ReactPackage> getPackages();

  public String getJSMainModuleName() {
    return "index";
  }

  /**
   * Never read here; React Native's host uses it to turn on developer support.
   */
  public abstract boolean getUseDeveloperSupport();

  public synchronized ReactApplicationContext getReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      reactContext.initialize(getPackages());
    }
    return reactContext;
  }
}
