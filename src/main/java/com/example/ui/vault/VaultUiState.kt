/*
 * Holds one immutable snapshot of the vault screen: its credentials, search text, lock flag, edit
 * and delete targets, and which passwords are revealed.
 */
package com.example.ui.vault

import com.example.data.model.LauncherPreferences
import com.example.data.model.VaultCredential

/**
 * The defaults start the vault locked and empty, with no sheet open, no edit or delete target, and
 * no passwords revealed.
 */
data class VaultUiState(
    val credentials: List<VaultCredential> = emptyList(),
    val searchQuery: String = "",
    val isLocked: Boolean = true,
    val credentialToEdit: VaultCredential? = null,
    val isAddEditSheetOpen: Boolean = false,
    val credentialToDelete: VaultCredential? = null,
    val revealedPasswordIds: Set<Long> = emptySet(),
    val preferences: LauncherPreferences = LauncherPreferences()
)
