/*
 * getPackages returns a new mutable ArrayList on each call. The list holds new instances of each
 * listed package, and ExpoModulesPackage is given two module classes.
 */
package com.facebook.react;

import app.fit.PedometerModule;
import app.mpa.signing.MpaSignModule;
import app.random.RandomValuesPackage;
import expo.modules.ExpoModulesPackage;
import jp.co.sellafen.verify.rn.VerifyPackage;
import jp.co.sellafen.webview.WebViewPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's package list, as autolinking writes it: every package whose modules the host builds.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    // Arrays.asList has a fixed size; copying it into an ArrayList lets callers add or remove
    // packages.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new RandomValuesPackage(),
      new VerifyPackage(),
      new WebViewPackage(),
      new ExpoModulesPackage(Arrays.asList(
        MpaSignModule.class,
        PedometerModule.class
      ))
    ));
  }
}
