// Stand-in for react-native-webview's RNCWebViewClient: a plain WebViewClient, so requests it does
// not intercept are left to the WebView.
package com.reactnativecommunity.webview;

import android.webkit.WebViewClient;

public class RNCWebViewClient extends WebViewClient {
}
