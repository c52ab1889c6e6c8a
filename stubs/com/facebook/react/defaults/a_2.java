// Stand-in for React Native's DefaultNewArchitectureEntryPoint: a() is getFabricEnabled.
package com.facebook.react.defaults;

public final class a_2 {
  private a_2() {
  }

  public static boolean a() {
    return false;
  }
}
