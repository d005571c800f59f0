/*
 * Moshi-mapped reply to a layout fetch, with layout and update time optional.
 */
package com.example.data.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FetchLayoutResponse(
    val success: Boolean,
    val layout: Map<String, Any>? = null,
    val updatedAt: String? = null
)
