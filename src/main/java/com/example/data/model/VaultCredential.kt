package com.example.data.model

/**
 * A single iv field serves both encryptedUsername and encryptedPassword, and neither ciphertext
 * has a default.
 */
data class VaultCredential(
    val id: Long = 0L,
    val approvedDomain: String, // e.g. "google.com"
    val accountLabel: String = "", // e.g. "Work Mail", "Personal"
    val encryptedUsername: String, // Ciphertext
    val encryptedPassword: String, // Ciphertext
    val iv: String, // Initialization vector
    val note: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
