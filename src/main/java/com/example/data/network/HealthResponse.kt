/*
 * Moshi-mapped server health reply in which every field is optional and defaults to null.
 */
package com.example.data.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthResponse(
    val app: String? = null,
    val status: String? = null,
    val timestamp: String? = null,
    val database: String? = null,
    val version: String? = null
)
