/*
 * Native module that wipes WebView state and reports the installed WebView implementation. Cookies
 * and web storage are cleared through their process-wide singletons. Cache, form data and history
 * need a WebView instance, so a throwaway one is built on the UI thread and then destroyed.
 * Package info comes from the system on API 26 and up; below that, a package name chosen by API
 * level is looked up.
 */
package jp.co.sellafen.webview

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil

class WebViewModule(private val reactContext: ReactApplicationContext) :
    BaseJavaModule() {

    companion object {
        const val NAME = "PSWebViewModule"
    }

    /**
     * Uses Chrome's package from API 24 and the standalone WebView package before that;
     * getPackageInfo throws NameNotFoundException if the package is absent.
     */
    private fun getWebViewVersionSubAndroid26(): PackageInfo {
        val webviewPackage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            "com.android.chrome"
        } else {
            "com.google.android.webview"
        }
        return reactContext.packageManager.getPackageInfo(webviewPackage, 0)
    }

    @ReactMethod
    fun clearWebViewData() {
        // Clear cookies
        CookieManager.getInstance().removeAllCookies(null)
        // Clear web storage
        WebStorage.getInstance().deleteAllData()
        // Clear cache
        UiThreadUtil.runOnUiThread {
            // WebView must be created on the UI thread; clearCache(true) removes disk files too,
            // and destroy frees the unshown view.
            WebView(reactContext).apply {
                clearCache(true)
                clearFormData()
                clearHistory()
                destroy()
            }
        }
    }

    @SuppressLint("WebViewApiAvailability")
    @ReactMethod
    fun getWebViewPackageInfo(promise: Promise) {
        var packageInfo: PackageInfo? = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // May return null, which yields an empty name below.
            packageInfo = WebView.getCurrentWebViewPackage()
        } else {
            try {
                packageInfo = getWebViewVersionSubAndroid26()
            } catch (e: PackageManager.NameNotFoundException) {
                // unable to get web view package info
            }
        }

        val returnMap = Arguments.createMap()
        returnMap.putString("packageName", packageInfo?.packageName ?: "")
        // With no package found, the name is empty and the version falls back to the Android
        // release string; the promise is always resolved, never rejected.
        returnMap.putString("versionName", packageInfo?.versionName ?: Build.VERSION.RELEASE)
        promise.resolve(returnMap)
    }

    override fun getName() = NAME
}
