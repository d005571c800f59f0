package com.example.ui.browser

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.model.LauncherPreferences
import com.example.data.model.VaultCredential
import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.Dispatchers

private const val DESKTOP_USER_AGENT =
    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

/**
 * The in-app browser for one shortcut: the page in a WebView with its address, loading, back and
 * forward state, filling of vault credentials for the page's domain, and confirmed downloads.
 */
@Composable
fun BrowserScreen(
    shortcutId: Long,
    url: String,
    onBack: () -> Unit,
    onSaveCredential: (domain: String) -> Unit
) {
    val context = LocalContext.current
    val repository = remember { OneSpaceRepository(context.applicationContext) }
    // Null until the saved preferences are read, so the page first loads with the user's settings.
    val prefs: LauncherPreferences? by repository.preferences.collectAsState(initial = null, context = Dispatchers.Main)

    val currentUrl = remember { mutableStateOf(url) }
    val isLoading = remember { mutableStateOf(false) }
    val canGoBack = remember { mutableStateOf(false) }
    val canGoForward = remember { mutableStateOf(false) }
    val sslErrorState = remember { mutableStateOf<String?>(null) }
    val pendingExternalIntentUrl = remember { mutableStateOf<String?>(null) }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val showFillCredentialsDialog = remember { mutableStateOf(false) }
    val pendingDownload = remember { mutableStateOf<PendingDownload?>(null) }
    val currentDomain = OneSpaceRepository.extractCleanDomain(currentUrl.value)

    // Counts as opened for the launcher's recently opened row.
    LaunchedEffect(shortcutId) { repository.recordShortcutOpen(shortcutId) }
    DisposableEffect(Unit) { WebViewDisposeResult(webViewRef) }

    // A non-web link is handed to the app that handles it; the WebView never loads it.
    LaunchedEffect(pendingExternalIntentUrl.value) {
        val external = pendingExternalIntentUrl.value ?: return@LaunchedEffect
        pendingExternalIntentUrl.value = null
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(external)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Default.Close, contentDescription = "Close browser") }
                },
                actions = {
                    IconButton(onClick = { webViewRef.value?.goBack() }, enabled = canGoBack.value) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                    IconButton(onClick = { webViewRef.value?.goForward() }, enabled = canGoForward.value) {
                        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Forward")
                    }
                    IconButton(onClick = { webViewRef.value?.reload() }) { Icon(Icons.Default.Refresh, contentDescription = "Reload") }
                    IconButton(onClick = { showFillCredentialsDialog.value = true }) {
                        Icon(Icons.Default.Key, contentDescription = "Fill credentials")
                    }
                    IconButton(onClick = { onSaveCredential(currentDomain) }) {
                        Icon(Icons.Default.Save, contentDescription = "Save credential")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Text(
                currentUrl.value,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
            )
            if (isLoading.value) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            sslErrorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(12.dp)) }
            val browserPrefs = prefs ?: return@Column
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { viewContext ->
                    WebView(viewContext).apply {
                        webViewClient = InternalBrowserWebViewClient(
                            currentUrl, isLoading, canGoBack, canGoForward, sslErrorState, pendingExternalIntentUrl
                        )
                        settings.domStorageEnabled = true
                        setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                            val fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimetype)
                            pendingDownload.value = PendingDownload(
                                downloadUrl, userAgent, contentDisposition, mimetype, contentLength,
                                isApk = mimetype == "application/vnd.android.package-archive" || fileName.endsWith(".apk", ignoreCase = true)
                            )
                        }
                        webViewRef.value = this
                    }
                },
                update = { webView ->
                    webView.settings.javaScriptEnabled = browserPrefs.enableJavaScript
                    webView.settings.userAgentString = if (browserPrefs.defaultDesktopMode) DESKTOP_USER_AGENT else null
                    webView.settings.useWideViewPort = browserPrefs.defaultDesktopMode
                    webView.settings.loadWithOverviewMode = browserPrefs.defaultDesktopMode
                    if (webView.url == null) webView.loadUrl(url)
                }
            )
        }
    }

    if (showFillCredentialsDialog.value) {
        val credentials by remember(currentDomain) { repository.getCredentialsForDomain(currentDomain) }
            .collectAsState(initial = emptyList(), context = Dispatchers.Main)
        AlertDialog(
            onDismissRequest = { showFillCredentialsDialog.value = false },
            title = { Text("Fill credentials for $currentDomain") },
            text = {
                if (credentials.isEmpty()) {
                    Text("No saved credentials for this site.")
                } else {
                    val itemContent = CredentialItemContent(credentials, repository, context, currentDomain, webViewRef, showFillCredentialsDialog)
                    LazyColumn {
                        items(
                            count = credentials.size,
                            key = ItemKeyLambda({ (it as VaultCredential).id }, credentials),
                            contentType = ContentTypeLambda(DefaultContentTypeLambda, credentials)
                        ) { index -> itemContent(this, index) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showFillCredentialsDialog.value = false }) { Text("Close") } }
        )
    }

    pendingDownload.value?.let { download ->
        val fileName = URLUtil.guessFileName(download.url, download.contentDisposition, download.mimetype)
        AlertDialog(
            onDismissRequest = { pendingDownload.value = null },
            title = { Text(if (download.isApk) "Download app installer?" else "Download file?") },
            text = {
                Text(
                    if (download.isApk) "$fileName is an Android app (APK). Install apps only from sources you trust."
                    else fileName
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    pendingDownload.value = null
                    enqueueDownload(context, download, fileName)
                }) { Text("Download") }
            },
            dismissButton = { TextButton(onClick = { pendingDownload.value = null }) { Text("Cancel") } }
        )
    }
}

/**
 * Hands a confirmed download to the system's DownloadManager, with the page's cookies so that
 * signed-in downloads work, into the public Downloads folder.
 */
private fun enqueueDownload(context: Context, download: PendingDownload, fileName: String) {
    val request = DownloadManager.Request(Uri.parse(download.url))
        .setMimeType(download.mimetype)
        .addRequestHeader("User-Agent", download.userAgent)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    CookieManager.getInstance().getCookie(download.url)?.let { request.addRequestHeader("Cookie", it) }
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    Toast.makeText(context, "Downloading $fileName", Toast.LENGTH_SHORT).show()
}
