/*
 * Backs OkHttp's cookie handling with the process-wide WebView CookieManager, so both see one
 * store.
 */
package jp.co.sellafen.webview

import android.webkit.CookieManager

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

// Shares cookies between the HTTP client and the WebView's CookieManager
class WebViewCookieJar : CookieJar {
    private val cookieManager: CookieManager = CookieManager.getInstance()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            cookieManager.setCookie(url.toString(), cookie.toString())
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // getCookie returns one "a=1; b=2" string for the URL, or null when nothing is stored.
        val cookieString = cookieManager.getCookie(url.toString())
        if (cookieString?.isNotEmpty() == true) {
            // Each piece is parsed against the request URL, and pieces that Cookie.parse rejects
            // are dropped.
            return cookieString.split(";").mapNotNull {
                Cookie.parse(url, it)
            }
        }
        return emptyList()
    }
}
