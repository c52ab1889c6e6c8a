// Stand-in for React Native's ReactApplication: a() is getReactNativeHost, b() getReactHost.
package com.facebook.react;

public interface t_2 {
  j0_2 a();

  w_2 b();
}
