/*
 * Holds one immutable snapshot of the launcher screen: shortcut lists, folders, preferences,
 * search text and results, the open folder and two flags.
 */
package com.example.ui.launcher

import com.example.data.model.Folder
import com.example.data.model.LauncherPreferences
import com.example.data.model.WebsiteShortcut

/**
 * Each field has a default, so LauncherUiState() is an empty state with no folder open and both
 * flags off; as a data class, copy() changes only the named fields.
 */
data class LauncherUiState(
        val homeShortcuts: List<WebsiteShortcut> = emptyList(),
        val folders: List<Folder> = emptyList(),
        val favorites: List<WebsiteShortcut> = emptyList(),
        val recentlyOpened: List<WebsiteShortcut> = emptyList(),
        val preferences: LauncherPreferences = LauncherPreferences(),
        val searchQuery: String = "",
        val searchResults: List<WebsiteShortcut> = emptyList(),
        val activeFolder: Folder? = null,
        val folderShortcuts: List<WebsiteShortcut> = emptyList(),
        val showFirstRunDialog: Boolean = false,
        val isSyncing: Boolean = false
)
