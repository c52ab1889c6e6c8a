// Stand-in for React Native's SoLoader. There are no native
// libraries to load here, so it does nothing.
package com.facebook.soloader;

import android.content.Context;

public final class SoLoader {
  private SoLoader() {
  }

  public static void init(Context context, boolean exopackage) {
  }
}
