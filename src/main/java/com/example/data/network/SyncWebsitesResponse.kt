/*
 * Describes the JSON body returned when managed websites are synced, with defaults for absent
 * fields.
 */
package com.example.data.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncWebsitesResponse(
    val success: Boolean,
    val websites: List<ManagedWebsiteDto> = emptyList(),
    val count: Int = 0,
    val syncedAt: String? = null
)
