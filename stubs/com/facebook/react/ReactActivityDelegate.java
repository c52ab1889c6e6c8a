// Stand-in for React Native's ReactActivityDelegate: gets the application's host, has it build the
// React context and modules, and passes the activity's events on to that context.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactApplicationContext getReactContext() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
  }

  /**
   * Unlike React Native's delegate, which starts the main component in a root view, this only
   * makes the activity current.
   */
  public void onCreate(Bundle savedInstanceState) {
    getReactContext().onHostResume(activity);
  }

  public void onResume() {
    getReactContext().onHostResume(activity);
  }

  public void onDestroy() {
    getReactContext().onHostDestroy(activity);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactContext().onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Intent intent) {
    getReactContext().onNewIntent(intent);
  }
}
