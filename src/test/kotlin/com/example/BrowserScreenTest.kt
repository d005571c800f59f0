/*
 * Tests the in-app browser end to end. Each test resets app state through AppStateRule, launches
 * MainActivity and taps the synced Mail shortcut. It then drives the WebView's client, its
 * download listener or the Compose controls. Checks read Robolectric shadows: the last loaded URL,
 * the last evaluated JavaScript, the DownloadManager request count and the next activity started.
 */
package com.example

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.local.PreferencesManager
import com.example.data.repository.OneSpaceRepository
import com.example.stubs.ShadowBiometricPrompt
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs B1 to B5 through MainActivity, on Robolectric's WebView and DownloadManager. */
@RunWith(RobolectricTestRunner::class)
class BrowserScreenTest {
    private val app = AppStateRule()
    private val rules = mainActivityRule(app)

    @get:Rule
    val chain = rules.first
    private val rule = rules.second

    /**
     * Waits for Mail, which appears only after the launcher's sync. It then polls until the
     * browser has put its WebView into the view tree.
     */
    private fun openMail(): WebView {
        rule.waitForText("Mail")
        rule.onNodeWithText("Mail").performClick()
        rule.waitFor { findWebView(rule.activity.window.decorView) != null }
        return findWebView(rule.activity.window.decorView)!!
    }

    /**
     * Depth-first search of the view tree that returns the first WebView in child order, or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aShortcutLoadsWithTheJavaScriptSettingAndThenShowsAsRecentlyOpened() {
        // Written before the page opens, so the WebView starts with JavaScript off.
        runBlocking { PreferencesManager(app.context).setEnableJavaScript(false) }
        val webView = openMail()
        assertEquals("https://mail.example.com", shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.settings.javaScriptEnabled)

        // Recently Opened is checked back on the launcher after the browser closes.
        rule.onNodeWithContentDescription("Close browser").performClick()
        rule.waitForText("Recently Opened")
    }

    @Test
    fun aCertificateErrorShowsUntilAnotherPageStarts() {
        val webView = openMail()
        val client = shadowOf(webView).webViewClient
        // The cast selects the SslError constructor that takes an SslCertificate. WebViewClient
        // callbacks are called on the UI thread.
        val expired = SslError(SslError.SSL_EXPIRED, null as SslCertificate?, "https://mail.example.com")
        rule.runOnUiThread { client.onReceivedSslError(webView, null, expired) }
        rule.waitForText("The website certificate has expired.")
        // Starting a new page clears the error. A second error then shows the message again, so
        // clearing does not block later errors.
        rule.runOnUiThread { client.onPageStarted(webView, "https://docs.example.com", null) }
        rule.waitForNoText("The website certificate has expired.")
        rule.runOnUiThread { client.onReceivedSslError(webView, null, expired) }
        rule.waitForText("The website certificate has expired.")
    }

    @Test
    fun aMailtoLinkIsHandedToTheSystemAndNotLoaded() {
        val webView = openMail()
        // A hand-built main-frame GET request with a gesture, since shouldOverrideUrlLoading needs
        // a WebResourceRequest.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("mailto:help@example.com")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A result of true means the WebView does not load the link. The mailto URL leaves as an
        // ACTION_VIEW intent, and lastLoadedUrl stays on the Mail page.
        rule.runOnUiThread { assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)) }
        rule.waitForIdle()
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("mailto:help@example.com", started.dataString)
        assertEquals("https://mail.example.com", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun theFillDialogListsOnlyThePageDomainsCredentialsAndFillInjectsThem() {
        // Two credentials on different domains. The page mail.example.com must list only the
        // example.com one, so a subdomain page matches its parent domain.
        runBlocking {
            val repository = OneSpaceRepository(app.context)
            repository.saveCredential("example.com", "Work", "alice", "mail-pw")
            repository.saveCredential("other.org", "Bank", "bob", "bank-pw")
        }
        val webView = openMail()
        rule.onNodeWithContentDescription("Fill credentials").performClick()
        rule.waitForText("User: alice")
        rule.onNodeWithText("other.org").assertDoesNotExist()

        rule.onNodeWithText("Fill").performClick()
        rule.waitForNoText("User: alice")
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The injected script must carry both values as quoted string literals.
        assertTrue(script, script.contains("\"mail-pw\"") && script.contains("\"alice\""))
    }

    @Test
    fun anApkDownloadAsksForConfirmationBeforeItIsEnqueued() {
        val webView = openMail()
        // The shadow counts enqueued requests: 0 while the APK confirmation is open, and 1 after
        // Download.
        val downloads = shadowOf(app.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        rule.runOnUiThread {
            shadowOf(webView).downloadListener.onDownloadStart(
                "https://mail.example.com/files/tool.apk", "UA", "", "application/vnd.android.package-archive", 2048
            )
        }
        rule.waitForText("Download app installer?")
        assertEquals(0, downloads.requestCount)
        rule.onNodeWithText("Download").performClick()
        rule.waitForNoText("Download app installer?")
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun savingACredentialOpensTheVaultPrefilledWithThePageDomain() {
        openMail()
        rule.onNodeWithContentDescription("Save credential").performClick()
        // Opening the vault needs the biometric prompt, which the shadow reports as showing and
        // then succeeds. The add sheet then holds the full page host, not the shorter example.com.
        rule.onNodeWithText("Unlock with Biometrics / PIN").performClick()
        rule.waitFor { ShadowBiometricPrompt.isShowing }
        ShadowBiometricPrompt.succeed()
        rule.waitForText("Save New Credential")
        rule.onNodeWithTag("credential_domain_input").assertTextContains("mail.example.com")
    }
}
