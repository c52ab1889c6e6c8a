/*
 * Robolectric tests of the PSWebView view manager's request interception and of PSWebViewModule.
 * They run against a local HttpServer serving a page that sets and echoes a cookie, a 404, and a
 * relative redirect. webView() builds the view with a deniedPermissions prop, and intercept()
 * calls its WebViewClient's shouldInterceptRequest the way the WebView would. Work posted to the
 * main looper runs only when the test idles it.
 */
package jp.co.sellafen

import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.reactnativecommunity.webview.RNCWebViewWrapper
import com.sun.net.httpserver.HttpServer
import jp.co.sellafen.webview.WebViewManager
import jp.co.sellafen.webview.isHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import jp.co.sellafen.webview.resolveUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val context = (activity.application as MainApplication).reactNativeHost.reactContext
    /**
     * Port 0 lets the system pick a free port. The server starts as each test instance is built,
     * and stop() shuts it after each test.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/page") { exchange ->
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
            // Echoes the Cookie request header, or "none", so a test can see whether the cookie
            // jar replayed the session cookie.
            exchange.responseHeaders.add("X-Seen-Cookie", exchange.requestHeaders.getFirst("Cookie") ?: "none")
            val body = "hello".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        createContext("/redirect") { exchange ->
            exchange.responseHeaders.add("Location", "page")
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /**
     * Only the URL and the main-frame flag vary; everything else is a plain GET with no headers.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Suppress("UNCHECKED_CAST")
    private fun webView(denied: List<String>): WebView {
        // Finds the registered view manager by its name. setContentView then attaches the wrapper
        // to the activity before its WebView is returned.
        val manager = context.viewManagers.first { it.name == "PSWebView" } as ViewManager<RNCWebViewWrapper, *>
        val wrapper = manager.createView(ThemedReactContext(context, activity))
        manager.updateProperties(wrapper, Arguments.makeNativeMap(mapOf("deniedPermissions" to denied)))
        activity.setContentView(wrapper)
        return wrapper.webView
    }

    private fun intercept(view: WebView, url: String, mainFrame: Boolean = true) =
        view.webViewClient.shouldInterceptRequest(view, request(url, mainFrame))

    @Test
    fun moduleReportsThePackageAndClearsData() {
        val none = context.invoke("PSWebViewModule", "getWebViewPackageInfo").await().value as ReadableMap
        // With no WebView package known, packageName is empty and versionName falls back to the
        // Android release.
        assertEquals(listOf("", Build.VERSION.RELEASE), listOf(none.getString("packageName"), none.getString("versionName")))
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        val info = context.invoke("PSWebViewModule", "getWebViewPackageInfo").await().value as ReadableMap
        assertEquals(listOf("com.google.android.webview", "120.0"), listOf(info.getString("packageName"), info.getString("versionName")))

        CookieManager.getInstance().setCookie(base, "a=b")
        context.invoke("PSWebViewModule", "clearWebViewData")
        // The clearing runs on the main looper, so the looper must be idled before the cookie is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(CookieManager.getInstance().getCookie(base))
    }

    @Test
    fun mainFramePagesComeBackWithThePolicyHeaders() {
        val view = webView(listOf("camera", "microphone"))
        val response = intercept(view, "$base/page")!!
        // The Content-Type header is split into the MIME type and the charset, which comes back
        // upper-case.
        assertEquals(listOf("hello", "text/html", "UTF-8"), listOf(String(response.data.readBytes()), response.mimeType, response.encoding))
        // Each denied permission becomes "name=()" joined by ", " in one header, and "name 'none'"
        // joined by "; " in the other.
        assertEquals("camera=(), microphone=()", response.responseHeaders["permissions-policy"])
        assertEquals("camera 'none'; microphone 'none'", response.responseHeaders["feature-policy"])
        // The shared jar keeps the CookieManager of the first test that made it.
        assertEquals("session=abc", WebViewManager.cookieJar.loadForRequest(base.toHttpUrl()).single().run { "$name=$value" })
        // The second request carries the cookie the first response set; the header name is matched
        // ignoring case.
        val seen = intercept(view, "$base/page")!!.responseHeaders.entries.first { it.key.equals("X-Seen-Cookie", true) }
        assertEquals("session=abc", seen.value)

        val missing = intercept(view, "$base/missing")!!
        assertEquals(listOf(404, "Not Found"), listOf(missing.statusCode, missing.reasonPhrase))

        // The interceptor does not follow redirects. It returns an empty text/plain body, and once
        // the main looper runs, the view loads the resolved /page URL.
        val redirect = intercept(view, "$base/redirect")!!
        assertEquals(listOf("", "text/plain"), listOf(String(redirect.data.readBytes()), redirect.mimeType))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("$base/page", shadowOf(view).lastLoadedUrl)

        assertNull(intercept(view, "$base/page", mainFrame = false))
        assertNull(intercept(view, "file:///android_asset/page.html"))
        assertNull(intercept(webView(emptyList()), "$base/page"))
    }

    @Test
    fun urlHelpersDoWhatTheySay() {
        assertTrue(isHttpUrl("https://example.com/a") && isHttpUrl("http://example.com"))
        assertFalse(isHttpUrl("ftp://example.com") || isHttpUrl("not a url"))
        // A relative path replaces the last segment, while a leading slash replaces the whole
        // path.
        assertEquals("http://h/a/c", resolveUrl("http://h/a/b", "c"))
        assertEquals("http://h/x", resolveUrl("http://h/a/b", "/x"))
    }
}
