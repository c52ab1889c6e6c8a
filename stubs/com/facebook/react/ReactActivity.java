// Stand-in for React Native's ReactActivity (obfuscated names as the app calls them): a plain
// Activity that hands its life cycle to the delegate it creates.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private r_2 delegate;

  /** getMainComponentName */
  protected String A() {
    return null;
  }

  /** createReactActivityDelegate */
  protected r_2 z() {
    return new r_2(this, A());
  }

  /** invokeDefaultOnBackPressed */
  public void a() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = z();
    delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    delegate.onNewIntent(intent);
  }

  /** No JavaScript handles the hardware back press here, so the default handler runs. */
  @Override
  public void onBackPressed() {
    a();
  }
}
