/*
 * Holds the launcher's settings as one immutable value, and every field has a default, so a bare
 * constructor call gives a first-run, unregistered state.
 */
package com.example.data.model

/**
 * Every property is a read-only val, so a changed setting means building a new instance, for
 * example through the data class's generated copy().
 */
data class LauncherPreferences(
    val themeMode: String = "SYSTEM",
    val gridColumns: Int = 4,
    val iconSize: String = "MEDIUM",
    val showWebsiteNames: Boolean = true,
    val vaultAutoLockSeconds: Int = 180, // Default 3 min
    val lockVaultOnBackground: Boolean = true,
    val requireAuthToOpenVault: Boolean = true,
    val hasCompletedFirstRun: Boolean = false,
    val defaultDesktopMode: Boolean = false,
    val enableJavaScript: Boolean = true,
    // Phone number and device registration
    val phoneNumber: String = "",
    val deviceId: String = "",
    val lastSyncTime: Long = 0,
    val isRegisteredOnServer: Boolean = false
)
