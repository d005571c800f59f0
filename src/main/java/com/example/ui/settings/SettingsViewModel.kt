/*
 * Exposes launcher preferences to a settings screen as a StateFlow and writes each setting change
 * back through the repository. Setters return at once and the write runs in a viewModelScope
 * coroutine, so observers see a new value only when the repository's preferences flow emits it.
 * Browser-data clearing acts directly on the WebView cookie and storage singletons. Registration
 * and sync are suspend functions that the caller must run in its own coroutine.
 */
package com.example.ui.settings

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.LauncherPreferences
import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = OneSpaceRepository(application.applicationContext)
    private val context = application.applicationContext

    /**
     * Collectors get a default LauncherPreferences() until the repository first emits. Upstream
     * collection stops 5000 ms after the last subscriber leaves, so a brief gap such as a screen
     * rotation keeps it running.
     */
    val preferences: StateFlow<LauncherPreferences> = repository.preferences.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        LauncherPreferences()
    )

    fun setThemeMode(mode: String) {
        viewModelScope.launch {
            repository.updateThemeMode(mode)
        }
    }

    fun setGridColumns(cols: Int) {
        viewModelScope.launch {
            repository.updateGridColumns(cols)
        }
    }

    fun setIconSize(size: String) {
        viewModelScope.launch {
            repository.updateIconSize(size)
        }
    }

    fun setShowWebsiteNames(show: Boolean) {
        viewModelScope.launch {
            repository.updateShowWebsiteNames(show)
        }
    }

    fun setRequireAuthForVault(require: Boolean) {
        viewModelScope.launch {
            repository.updateRequireAuthToOpenVault(require)
        }
    }

    fun setLockVaultOnBackground(lock: Boolean) {
        viewModelScope.launch {
            repository.updateLockVaultOnBackground(lock)
        }
    }

    fun setDefaultDesktopMode(desktop: Boolean) {
        viewModelScope.launch {
            repository.updateDefaultDesktopMode(desktop)
        }
    }

    fun setEnableJavaScript(enable: Boolean) {
        viewModelScope.launch {
            repository.updateEnableJavaScript(enable)
        }
    }

    fun clearAllBrowserData() {
        try {
            val cookieManager = android.webkit.CookieManager.getInstance()
            // The null callback means the result of the removal is not reported; flush then writes
            // the cookie store to storage.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            android.webkit.WebStorage.getInstance().deleteAllData()
            
            Toast.makeText(context, "Browser cookies and web storage cleared", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any failure is only printed, so no toast appears and the caller gets no signal.
            e.printStackTrace()
        }
    }

    /**
     * The repository's Result is passed through unchanged, so failures reach the caller as values
     * rather than thrown exceptions.
     */
    suspend fun registerDevice(phoneNumber: String): Result<String> {
        return repository.registerDeviceOnServer(phoneNumber)
    }

    suspend fun syncWebsitesFromServer(): Result<Int> {
        return repository.syncManagedWebsitesFromServer()
    }
}
