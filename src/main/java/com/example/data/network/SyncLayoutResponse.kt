/*
 * Layout sync reply: a success flag and an optional message, null when absent.
 */
package com.example.data.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncLayoutResponse(
    val success: Boolean,
    val message: String? = null
)
