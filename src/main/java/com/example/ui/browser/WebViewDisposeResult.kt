/*
 * Tears down the WebView in webViewRef when the effect is disposed. It stops loading, blanks the
 * page, clears history, removes child views and destroys the view.
 */
package com.example.ui.browser

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WebViewDisposeResult(
    private val webViewRef: MutableState<android.webkit.WebView?>
) : DisposableEffectResult {
    override fun dispose() {
        webViewRef.value?.apply {
            stopLoading()
            loadUrl("about:blank")
            clearHistory()
            removeAllViews()
            destroy()
        }
        // Clearing the reference makes later readers, such as the Fill handler, see no WebView.
        webViewRef.value = null
    }
}
