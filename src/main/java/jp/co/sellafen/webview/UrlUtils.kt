/*
 * Two URL helpers built on java.net.URL: isHttpUrl turns any parse failure into false, while
 * resolveUrl throws on malformed input.
 */
package jp.co.sellafen.webview

import java.net.URL

fun isHttpUrl(url: String): Boolean {
    return try {
        val uri = URL(url)
        uri.protocol == "http" || uri.protocol == "https"
    } catch (e: Exception) {
        false
    }
}

fun resolveUrl(baseUrl: String, relativeUrl: String): String {
    return URL(URL(baseUrl), relativeUrl).toString()
}
