/*
 * Provides the "PSWebView" React Native component. Its client fetches main-frame http(s) page
 * loads through OkHttp and returns them with Permissions-Policy and Feature-Policy headers built
 * from the deniedPermissions prop. The prop setter writes two strings held by the manager, so
 * every view it creates shares the last value set. PolicyWebViewClient reads those strings on each
 * request, and it only intercepts once the prop has produced a non-empty policy. Redirects come
 * back as an empty page, and the target is then loaded through the view.
 */
package jp.co.sellafen.webview

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.reactnativecommunity.webview.RNCWebView
import com.reactnativecommunity.webview.RNCWebViewClient
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewWrapper

import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.ByteArrayInputStream

@ReactModule(name = WebViewManager.NAME)
class WebViewManager : RNCWebViewManager() {
    companion object {
        const val NAME = "PSWebView"
        /**
         * One jar in the companion, so every intercepted fetch shares cookies with every WebView.
         */
        val cookieJar = WebViewCookieJar()

        // Redirects are not followed here; the WebView loads the target itself
        val client: OkHttpClient by lazy {
            OkHttpClient.Builder().followRedirects(false).cookieJar(cookieJar).build()
        }
    }

    private var permissionsPolicy: String = ""
    private var featurePolicy: String = ""

    /**
     * Example: ["camera", "microphone"] gives "camera=(), microphone=()" and "camera 'none';
     * microphone 'none'"; an empty array leaves both empty and turns interception off.
     */
    @ReactProp(name = "deniedPermissions")
    fun setDeniedPermissions(view: RNCWebViewWrapper, deniedPermissions: ReadableArray) {
        // Permissions-Policy form: "feature=()"
        val permissions = deniedPermissions.toArrayList()
        permissionsPolicy = permissions.joinToString(", ") { "$it=()" }

        // Legacy Feature-Policy form: "feature 'none'"
        val policies = deniedPermissions.toArrayList()
        featurePolicy = policies.joinToString("; ") { "$it 'none'" }
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: RNCWebViewWrapper) {
        // Swaps in the intercepting client for each view created by this manager.
        view.webView.setWebViewClient(PolicyWebViewClient())
    }

    override fun createViewInstance(reactContext: ThemedReactContext): RNCWebViewWrapper {
        return super.createViewInstance(reactContext, ReactWebView(reactContext))
    }

    override fun getName() = NAME

    private class ReactWebView(reactContext: ThemedReactContext) : RNCWebView(reactContext)

    private inner class PolicyWebViewClient : RNCWebViewClient() {
        private fun loadUrlOnView(view: WebView, url: String) {
            view.loadUrl(url)
        }

        // Fetches main-frame http(s) pages itself so the policy headers can be added to the response
        override fun shouldInterceptRequest(
            view: WebView, request: WebResourceRequest
        ): WebResourceResponse? {
            // Subframes, resources, non-http schemes and an unset policy all go to the base client
            // unchanged.
            if (!request.isForMainFrame ||
                !isHttpUrl(request.url.toString()) ||
                permissionsPolicy.isEmpty()
            ) {
                return super.shouldInterceptRequest(view, request)
            }

            val response = try {
                // A null body is passed because WebResourceRequest exposes none; OkHttp refuses
                // null for methods that need a body, such as POST, and that failure lands in the
                // catch below.
                val httpRequest = Request.Builder().url(request.url.toString())
                    .method(request.method, null)
                    .headers(request.requestHeaders.toHeaders())
                    .build()
                // A blocking call; WebView invokes shouldInterceptRequest off the UI thread.
                client.newCall(httpRequest).execute()
            } catch (e: Exception) {
                // On a network failure, the WebView loads the page itself and shows its own error.
                return super.shouldInterceptRequest(view, request)
            }

            try {
                // use closes the response on every return and throw below.
                response.use {
                    val headers = mutableMapOf<String, String>().apply {
                        // Response.header returns the last value, so a repeated header keeps only
                        // one value here.
                        it.headers.names().associateWithTo(
                            this
                        ) { key -> it.header(key) ?: "" }
                        // The policies are put after the copy, so they replace any server value
                        // stored under the same key.
                        put("permissions-policy", permissionsPolicy)
                        put("feature-policy", featurePolicy)
                    }

                    // A redirect is not handed over as a response. An absent Location resolves to
                    // the request URL itself.
                    if (it.isRedirect) {
                        val redirectUrl = it.header("location") ?: ""
                        val resolvedUrl = resolveUrl(request.url.toString(), redirectUrl)
                        // loadUrl must run on the UI thread, so it is posted there.
                        view.post { loadUrlOnView(view, resolvedUrl) }

                        // An empty page stands in for the original navigation until the posted
                        // load replaces it.
                        return WebResourceResponse(
                            "text/plain", "UTF-8", ByteArrayInputStream("".toByteArray())
                        ).apply {
                            responseHeaders = headers
                        }
                    }

                    // Example: "text/html; charset=Shift_JIS" gives mimeType "text/html" and
                    // encoding "Shift_JIS"; a missing or unparseable type gives octet-stream and
                    // no encoding.
                    val contentType = it.header("content-type")?.toMediaTypeOrNull()
                    val mimeType = contentType?.let { type -> "${type.type}/${type.subtype}" }
                        ?: "application/octet-stream"
                    val encoding = contentType?.charset()?.name()
                    // Reads the whole body into memory, because the response is closed when use
                    // ends.
                    val body = it.body?.bytes()
                    return WebResourceResponse(mimeType, encoding, ByteArrayInputStream(body)).apply {
                        // The server's status goes through, so an error page is seen as one. HTTP/2
                        // has no reason phrase, and an empty one is refused.
                        setStatusCodeAndReasonPhrase(it.code, it.message.ifEmpty { "${it.code}" })
                        responseHeaders = headers
                    }
                }
            } catch (e: Exception) {
                // Any failure while building the response falls back to the WebView's own load.
                return super.shouldInterceptRequest(view, request)
            }
        }
    }
}
