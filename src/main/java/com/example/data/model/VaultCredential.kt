package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The iv field is encryptedPassword's; encryptedUsername keeps its own iv in front, as
 * "iv:ciphertext". Neither ciphertext has a default.
 */
@Entity(tableName = "vault_credentials")
data class VaultCredential(
    @PrimaryKey(autoGenerate = true)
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
