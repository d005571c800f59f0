/*
 * Holds the launcher screen's state. It merges the repository's shortcut, folder, favorite, recent
 * and preference flows with local search, open-folder and syncing flags into one LauncherUiState,
 * and keeps the open folder's shortcuts in a separate flow. On creation it syncs managed websites
 * once, then every 30 seconds while the view model lives. Actions either set the local flags or
 * launch repository writes, whose results return through the repository flows.
 */
package com.example.ui.launcher

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.Folder
import com.example.data.model.LauncherPreferences
import com.example.data.model.WebsiteShortcut
import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = OneSpaceRepository(application.applicationContext)

    private val _searchQuery = MutableStateFlow("")
    private val _activeFolder = MutableStateFlow<Folder?>(null)
    /**
     * True only during the startup sync or a manual refresh; the 30-second polling syncs leave it
     * unchanged.
     */
    private val _isSyncing = MutableStateFlow(false)

    // Preferences
    val preferences: StateFlow<LauncherPreferences> = repository.preferences
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LauncherPreferences())

    // Flow-based data models
    private val homeShortcutsFlow = repository.homeShortcuts
    private val foldersFlow = repository.folders
    private val favoritesFlow = repository.favorites
    private val recentsFlow = repository.recentlyOpened

    // Combined Main State
    @Suppress("UNCHECKED_CAST")
    val uiState: StateFlow<LauncherUiState> = combine(
        homeShortcutsFlow,
        foldersFlow,
        favoritesFlow,
        recentsFlow,
        preferences,
        _searchQuery,
        _activeFolder,
        _isSyncing
    ) { args ->
        val homeShortcuts = args[0] as List<WebsiteShortcut>
        // These indexes follow the order of the flows passed to combine, so reordering that list
        // without changing the casts throws ClassCastException.
        val folders = args[1] as List<Folder>
        val favorites = args[2] as List<WebsiteShortcut>
        val recents = args[3] as List<WebsiteShortcut>
        val prefs = args[4] as LauncherPreferences
        val searchQuery = args[5] as String
        val activeFolder = args[6] as Folder?
        val isSyncing = args[7] as Boolean

        // A blank query such as "  " gives no results rather than every shortcut; otherwise only
        // home shortcuts are searched, by name or URL, ignoring case.
        val searchResults = if (searchQuery.isBlank()) {
            emptyList()
        } else {
            homeShortcuts.filter {
                it.name.contains(searchQuery, ignoreCase = true) ||
                it.url.contains(searchQuery, ignoreCase = true)
            }
        }

        // folderShortcuts stays empty here; the open folder's shortcuts are published through the
        // separate folderContents flow.
        LauncherUiState(
            homeShortcuts = homeShortcuts,
            folders = folders,
            favorites = favorites,
            recentlyOpened = recents,
            preferences = prefs,
            searchQuery = searchQuery,
            searchResults = searchResults,
            activeFolder = activeFolder,
            folderShortcuts = emptyList(),
            showFirstRunDialog = !prefs.hasCompletedFirstRun,
            isSyncing = isSyncing
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LauncherUiState())

    /**
     * Written only by the collector that openFolder starts, and emptied by closeFolder.
     */
    private val _folderContents = MutableStateFlow<List<WebsiteShortcut>>(emptyList())
    val folderContents: StateFlow<List<WebsiteShortcut>> = _folderContents.asStateFlow()
    private var folderContentsJob: Job? = null

    init {
        // Run immediate sync and set up 30-second polling
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                // Failures are swallowed, and finally still clears the flag so the UI never stays
                // stuck in the syncing state.
                repository.syncManagedWebsitesFromServer()
            } catch (_: Exception) {
            } finally {
                _isSyncing.value = false
            }

            // isActive turns false when viewModelScope is cancelled, which ends the loop.
            while (isActive) {
                delay(30_000L) // Sync again every 30 seconds
                try {
                    repository.syncManagedWebsitesFromServer()
                } catch (_: Exception) {
                }
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun openFolder(folder: Folder) {
        _activeFolder.value = folder
        // Cancelling the earlier collector first stops a previous folder's emissions from
        // overwriting this folder's contents.
        folderContentsJob?.cancel()
        folderContentsJob = viewModelScope.launch {
            repository.getShortcutsInFolder(folder.id).collect { list ->
                _folderContents.value = list
            }
        }
    }

    /**
     * A folder's shortcuts, for the previews on its home grid icon.
     */
    fun getShortcutsInFolder(folderId: Long): Flow<List<WebsiteShortcut>> = repository.getShortcutsInFolder(folderId)

    fun closeFolder() {
        _activeFolder.value = null
        // Cancel before clearing, so a late emission cannot refill the list after it is emptied.
        folderContentsJob?.cancel()
        _folderContents.value = emptyList()
    }

    fun toggleFavorite(shortcut: WebsiteShortcut) {
        viewModelScope.launch {
            // The stored value is the negation of the flag in the passed object, so the caller
            // should pass the shortcut's current state.
            repository.setFavorite(shortcut.id, !shortcut.isFavorite)
        }
    }

    fun completeFirstRun() {
        viewModelScope.launch {
            repository.setFirstRunCompleted()
        }
    }

    /**
     * Runs the same sync on demand, alongside the polling loop rather than restarting it.
     */
    fun refreshWebsitesNow() {
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                repository.syncManagedWebsitesFromServer()
            } catch (_: Exception) {
            } finally {
                _isSyncing.value = false
            }
        }
    }
}
