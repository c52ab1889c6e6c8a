// Stand-in for react-native-webview's RNCWebViewManager: makes the WebView in its wrapper and gives
// it the library's client.
package com.reactnativecommunity.webview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

public class RNCWebViewManager extends ViewManager<RNCWebViewWrapper, Object> {
  @Override
  public String getName() {
    return "RNCWebView";
  }

  @Override
  protected RNCWebViewWrapper createViewInstance(ThemedReactContext reactContext) {
    return createViewInstance(reactContext, new RNCWebView(reactContext));
  }

  /**
   * This only wraps the view, while the library also sets up the WebView's settings and chrome
   * client here.
   */
  public RNCWebViewWrapper createViewInstance(ThemedReactContext reactContext, RNCWebView webView) {
    return new RNCWebViewWrapper(reactContext, webView);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, RNCWebViewWrapper view) {
    view.getWebView().setWebViewClient(new RNCWebViewClient());
  }
}
