// Stand-in for React Native's SoLoader: m(context, exopackage) is init. There are no native
// libraries to load here, so it does nothing.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private SoLoader() {
  }

  public static void m(Context context, boolean exopackage) {
  }
}
