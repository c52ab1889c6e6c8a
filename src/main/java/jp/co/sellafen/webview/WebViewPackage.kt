/*
 * Hands React Native a WebViewModule and a WebViewManager, built anew on each call, so adding this
 * package to the app registers both.
 */
package jp.co.sellafen.webview

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class WebViewPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule?>? {
        return listOf(WebViewModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>?>? {
        return listOf(WebViewManager())
    }
}
