package com.example.data.network

import com.squareup.moshi.JsonClass

/**
 * phoneNumber is the only optional field.
 */
@JsonClass(generateAdapter = true)
data class RegisterDeviceRequest(
    val deviceId: String,
    val deviceName: String,
    val appVersion: String,
    val phoneNumber: String? = null
)
