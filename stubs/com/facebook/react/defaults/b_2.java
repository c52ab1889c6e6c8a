// Stand-in for React Native's DefaultReactNativeHost: f() is isNewArchEnabled, k() isHermesEnabled.
package com.facebook.react.defaults;

import android.app.Application;
import com.facebook.react.j0_2;

public abstract class b_2 extends j0_2 {
  protected b_2(Application application) {
    super(application);
  }

  protected boolean f() {
    return false;
  }

  protected Boolean k() {
    return null;
  }
}
