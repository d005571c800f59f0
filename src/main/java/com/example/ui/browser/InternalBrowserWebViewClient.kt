/*
 * Copies WebView navigation callbacks into Compose MutableState holders that the browser UI reads.
 * onPageStarted and onPageFinished mirror the URL, the loading flag and back/forward availability.
 * onReceivedSslError cancels the load and publishes a readable message, which the next
 * onPageStarted clears. shouldOverrideUrlLoading keeps http and https pages in the WebView and
 * places every other URL in pendingExternalIntentUrl for handling elsewhere.
 */
package com.example.ui.browser

import android.net.http.SslError
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class InternalBrowserWebViewClient(
    private val currentUrl: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val canGoBack: MutableState<Boolean>,
    private val canGoForward: MutableState<Boolean>,
    private val sslErrorState: MutableState<String?>,
    private val pendingExternalIntentUrl: MutableState<String?>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        url?.let { currentUrl.value = it }
        isLoading.value = true
        // A new page drops the last page's certificate message; its own error comes after this.
        sslErrorState.value = null
        // History flags are read at both start and finish; a null view reports false for both.
        canGoBack.value = view?.canGoBack() ?: false
        canGoForward.value = view?.canGoForward() ?: false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        url?.let { currentUrl.value = it }
        isLoading.value = false
        canGoBack.value = view?.canGoBack() ?: false
        canGoForward.value = view?.canGoForward() ?: false

        // Write cookies to persistent storage
        val cookieManager = CookieManager.getInstance()
        // Cookies are flushed after every finished page, not only when the app closes.
        cookieManager.flush()
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Never proceed past a certificate error
        handler?.cancel()
        // A null error has a null primaryError and falls through to the generic message.
        val errMsg = when (error?.primaryError) {
            SslError.SSL_EXPIRED -> "The website certificate has expired."
            SslError.SSL_IDMISMATCH -> "The website hostname does not match the certificate."
            SslError.SSL_UNTRUSTED -> "The certificate authority is untrusted."
            SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
            else -> "SSL certificate verification failed."
        }
        sslErrorState.value = errMsg
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: android.webkit.WebResourceRequest?): Boolean {
        // A request without a URL returns false and is left to the WebView.
        val urlStr = request?.url?.toString() ?: return false
        // A missing scheme becomes "", which is treated as non-web below; "mailto:a@b" gives
        // "mailto" and is handed off.
        val scheme = request?.url?.scheme?.lowercase() ?: ""

        if (scheme == "http" || scheme == "https") {
            return false // Let WebView render natively
        }

        // Non-web schemes (e.g. mailto:, tel:, intent:) are handed off for external handling
        pendingExternalIntentUrl.value = urlStr
        // Returning true stops the WebView from loading the URL itself.
        return true
    }
}
