package com.example.data.network

import com.squareup.moshi.JsonClass

/**
 * One website that the admin manages; the names follow the server's JSON keys.
 */
@JsonClass(generateAdapter = true)
data class ManagedWebsiteDto(
    val id: Long,
    val name: String,
    val url: String,
    val icon_url: String? = null,
    val display_order: Int? = null
)
