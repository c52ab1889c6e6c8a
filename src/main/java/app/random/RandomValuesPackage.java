/*
 * Registers the random-values native module with React Native, whose host calls
 * createNativeModules for a one-element list wrapping the given context, and createViewManagers,
 * which adds no views.
 */
package app.random;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.linusu.RNGetRandomValuesModule;

public class RandomValuesPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module bound to the context passed in.
    return Arrays.<NativeModule>asList(new RNGetRandomValuesModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
