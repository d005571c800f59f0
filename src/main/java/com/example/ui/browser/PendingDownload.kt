/*
 * Groups a download's URL, user agent, disposition, MIME type, length and APK flag.
 */
package com.example.ui.browser

data class PendingDownload(
        val url: String,
        val userAgent: String,
        val contentDisposition: String,
        val mimetype: String,
        val contentLength: Long,
        val isApk: Boolean
)
