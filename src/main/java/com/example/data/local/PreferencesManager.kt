/*
 * Keeps launcher settings in a Preferences DataStore reached through context.dataStore and exposes
 * them as a single Flow of LauncherPreferences. Reads go through preferencesFlow, which maps each
 * stored snapshot to one LauncherPreferences and fills any key that was never written with a fixed
 * default. Each setter runs its own edit transaction on the same store, so once a write completes,
 * collectors of preferencesFlow receive a new snapshot that includes the change. All keys are
 * declared in PreferencesKeys, so the reader and the writers agree on each key's name and type.
 */
package com.example.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.data.model.LauncherPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PreferencesManager(private val context: Context) {

    /**
     * These strings are the names the values are stored under. Renaming one leaves the old value
     * unread, and the flow then falls back to that field's default.
     */
    private object PreferencesKeys {
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val GRID_COLUMNS = intPreferencesKey("grid_columns")
        val ICON_SIZE = stringPreferencesKey("icon_size")
        val SHOW_WEBSITE_NAMES = booleanPreferencesKey("show_website_names")
        val VAULT_AUTO_LOCK_SECONDS = intPreferencesKey("vault_auto_lock_seconds")
        val LOCK_VAULT_ON_BACKGROUND = booleanPreferencesKey("lock_vault_on_background")
        val REQUIRE_AUTH_FOR_VAULT = booleanPreferencesKey("require_auth_for_vault")
        val HAS_COMPLETED_FIRST_RUN = booleanPreferencesKey("has_completed_first_run")
        val DEFAULT_DESKTOP_MODE = booleanPreferencesKey("default_desktop_mode")
        val ENABLE_JAVASCRIPT = booleanPreferencesKey("enable_javascript")
        val PHONE_NUMBER = stringPreferencesKey("phone_number")
        val DEVICE_ID = stringPreferencesKey("device_id")
        val LAST_SYNC_TIME = longPreferencesKey("last_sync_time")
        val IS_REGISTERED_ON_SERVER = booleanPreferencesKey("is_registered_on_server")
    }

    /**
     * Defaults apply key by key. On a fresh store the flow yields "SYSTEM", 4 columns, "MEDIUM",
     * 180 seconds, empty phone number and device id, and 0L. If only grid_columns has been set to
     * 5, the other fields still read as their defaults, such as vaultAutoLockSeconds = 180.
     */
    val preferencesFlow: Flow<LauncherPreferences> = context.dataStore.data.map { preferences ->
        LauncherPreferences(
            themeMode = preferences[PreferencesKeys.THEME_MODE] ?: "SYSTEM",
            gridColumns = preferences[PreferencesKeys.GRID_COLUMNS] ?: 4,
            iconSize = preferences[PreferencesKeys.ICON_SIZE] ?: "MEDIUM",
            showWebsiteNames = preferences[PreferencesKeys.SHOW_WEBSITE_NAMES] ?: true,
            vaultAutoLockSeconds = preferences[PreferencesKeys.VAULT_AUTO_LOCK_SECONDS] ?: 180,
            lockVaultOnBackground = preferences[PreferencesKeys.LOCK_VAULT_ON_BACKGROUND] ?: true,
            requireAuthToOpenVault = preferences[PreferencesKeys.REQUIRE_AUTH_FOR_VAULT] ?: true,
            hasCompletedFirstRun = preferences[PreferencesKeys.HAS_COMPLETED_FIRST_RUN] ?: false,
            defaultDesktopMode = preferences[PreferencesKeys.DEFAULT_DESKTOP_MODE] ?: false,
            enableJavaScript = preferences[PreferencesKeys.ENABLE_JAVASCRIPT] ?: true,
            phoneNumber = preferences[PreferencesKeys.PHONE_NUMBER] ?: "",
            deviceId = preferences[PreferencesKeys.DEVICE_ID] ?: "",
            lastSyncTime = preferences[PreferencesKeys.LAST_SYNC_TIME] ?: 0L,
            isRegisteredOnServer = preferences[PreferencesKeys.IS_REGISTERED_ON_SERVER] ?: false
        )
    }

    /**
     * The string is stored as given and returned unchanged. "SYSTEM" is returned only while the
     * key is absent.
     */
    suspend fun setThemeMode(mode: String) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.THEME_MODE] = mode
        }
    }

    /**
     * No range check is made here. For example, setGridColumns(0) stores 0, and the flow then
     * reports 0 rather than the default 4.
     */
    suspend fun setGridColumns(cols: Int) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.GRID_COLUMNS] = cols
        }
    }

    suspend fun setIconSize(size: String) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.ICON_SIZE] = size
        }
    }

    suspend fun setShowWebsiteNames(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.SHOW_WEBSITE_NAMES] = show
        }
    }

    suspend fun setVaultAutoLockSeconds(seconds: Int) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.VAULT_AUTO_LOCK_SECONDS] = seconds
        }
    }

    suspend fun setLockVaultOnBackground(lock: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.LOCK_VAULT_ON_BACKGROUND] = lock
        }
    }

    suspend fun setRequireAuthToOpenVault(require: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.REQUIRE_AUTH_FOR_VAULT] = require
        }
    }

    /**
     * Passing false writes an explicit false, which reads the same as the absent-key default.
     */
    suspend fun setFirstRunCompleted(completed: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.HAS_COMPLETED_FIRST_RUN] = completed
        }
    }

    suspend fun setDefaultDesktopMode(desktop: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.DEFAULT_DESKTOP_MODE] = desktop
        }
    }

    suspend fun setEnableJavaScript(enable: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.ENABLE_JAVASCRIPT] = enable
        }
    }

    /**
     * All three values are written in one edit transaction. A snapshot therefore never pairs a new
     * phone number with an old device id or registration flag.
     */
    suspend fun setServerRegistration(phone: String, devId: String, registered: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.PHONE_NUMBER] = phone
            preferences[PreferencesKeys.DEVICE_ID] = devId
            preferences[PreferencesKeys.IS_REGISTERED_ON_SERVER] = registered
        }
    }

    /**
     * This overwrites the previous time. Until it is first called, the flow reports 0L.
     */
    suspend fun updateLastSyncTime(timestamp: Long) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.LAST_SYNC_TIME] = timestamp
        }
    }
}
