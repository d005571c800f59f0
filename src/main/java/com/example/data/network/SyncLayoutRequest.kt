/*
 * Layout sync payload: a device id plus an arbitrary string-keyed layout map.
 */
package com.example.data.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncLayoutRequest(
    val deviceId: String,
    val layoutData: Map<String, Any>
)
