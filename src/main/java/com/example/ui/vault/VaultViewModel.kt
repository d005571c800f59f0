package com.example.ui.vault

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.LauncherPreferences
import com.example.data.model.VaultCredential
import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the vault screen's runtime state: lock, search, sheet and dialog targets, and which
 * passwords are shown. It exposes them as one UiState.
 */
class VaultViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = OneSpaceRepository(application.applicationContext)

    // Search query state for filter inside the vault
    private val _searchQuery = MutableStateFlow("")
    
    // Locked state (runtime security)
    private val _isLocked = MutableStateFlow(true)
    
    // Active selected credential to edit (null if adding new)
    private val _credentialToEdit = MutableStateFlow<VaultCredential?>(null)
    
    // Visibility of the add/edit bottom sheets
    private val _isAddEditSheetOpen = MutableStateFlow(false)
    
    // Delete confirmation
    private val _credentialToDelete = MutableStateFlow<VaultCredential?>(null)

    // Revealed passwords toggle cache (IDs of items where password is explicitly shown)
    private val _revealedPasswordIds = MutableStateFlow<Set<Long>>(emptySet())

    // Launcher preferences
    val preferences = repository.preferences.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        LauncherPreferences()
    )

    // All stored credentials
    private val credentialsFlow = repository.allCredentials

    /**
     * With eight flows, combine passes the values as an array, so each index below must match the
     * order of the flows listed here. Until the first combined value arrives, collectors see the
     * default VaultUiState(), and the upstream stays active for 5 s after the last collector
     * leaves.
     */
    val uiState: StateFlow<VaultUiState> = combine(
        credentialsFlow,
        _searchQuery,
        _isLocked,
        _credentialToEdit,
        _isAddEditSheetOpen,
        _credentialToDelete,
        _revealedPasswordIds,
        preferences
    ) { args ->
        val list = args[0] as List<VaultCredential>
        val query = args[1] as String
        val locked = args[2] as Boolean
        val editItem = args[3] as VaultCredential?
        val openSheet = args[4] as Boolean
        val deleteItem = args[5] as VaultCredential?
        val revealed = args[6] as Set<Long>
        val prefs = args[7] as LauncherPreferences

        // A blank or whitespace-only query shows every credential. Otherwise an item is kept when
        // the query appears, ignoring case, in either its domain or its label.
        val filtered = if (query.isBlank()) {
            list
        } else {
            list.filter {
                it.approvedDomain.contains(query, ignoreCase = true) ||
                it.accountLabel.contains(query, ignoreCase = true)
            }
        }

        VaultUiState(
            credentials = filtered,
            searchQuery = query,
            isLocked = locked,
            credentialToEdit = editItem,
            isAddEditSheetOpen = openSheet,
            credentialToDelete = deleteItem,
            revealedPasswordIds = revealed,
            preferences = prefs
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        VaultUiState()
    )

    /**
     * Updates search keyword.
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Unlocks the vault in runtime session.
     */
    fun unlockVault() {
        _isLocked.value = false
    }

    /**
     * Locks the vault again (clears runtime revealed cache).
     */
    fun lockVault() {
        _isLocked.value = true
        // Clearing the revealed IDs means that after unlocking again every password starts out
        // hidden.
        _revealedPasswordIds.value = emptySet()
    }

    /**
     * Toggles password visibility for an item ID.
     */
    fun toggleRevealPassword(credentialId: Long) {
        val cur = _revealedPasswordIds.value
        if (cur.contains(credentialId)) {
            _revealedPasswordIds.value = cur - credentialId
        } else {
            _revealedPasswordIds.value = cur + credentialId
        }
    }

    /**
     * Hides all revealed passwords.
     */
    fun hideAllPasswords() {
        _revealedPasswordIds.value = emptySet()
    }

    /**
     * Opens the add sheet, optionally prefilled with a domain.
     */
    fun openAddSheet(prefillDomain: String? = null) {
        // An empty prefill counts as no prefill. Otherwise only the cleaned domain is set and the
        // other text fields stay empty.
        _credentialToEdit.value = if (prefillDomain != null && prefillDomain.isNotEmpty()) {
            VaultCredential(
                0L,
                OneSpaceRepository.extractCleanDomain(prefillDomain),
                "",
                "",
                "",
                ""
            )
        } else null
        _isAddEditSheetOpen.value = true
    }

    /**
     * Sets editing mode.
     */
    fun openEditSheet(credential: VaultCredential) {
        _credentialToEdit.value = credential
        _isAddEditSheetOpen.value = true
    }

    /**
     * Closes sheet.
     */
    fun closeAddEditSheet() {
        _isAddEditSheetOpen.value = false
        // Clearing the edit target means the next sheet that opens does not show stale data.
        _credentialToEdit.value = null
    }

    /**
     * Shows deletion confirmation.
     */
    fun confirmDelete(credential: VaultCredential) {
        _credentialToDelete.value = credential
    }

    /**
     * Cancels deletion confirmation.
     */
    fun dismissDelete() {
        _credentialToDelete.value = null
    }

    /**
     * Deletes the selected item completely.
     */
    fun deleteConfirmed() {
        val item = _credentialToDelete.value
        if (item != null) {
            // The item is read before launching, so the delete acts on the credential that was
            // confirmed when the user tapped.
            viewModelScope.launch {
                repository.deleteCredential(item)
                // The dialog clears only after the delete returns. If the delete throws, the
                // dialog stays.
                _credentialToDelete.value = null
            }
        }
    }

    /**
     * Saves credential details locally.
     */
    fun saveCredential(
        domain: String,
        label: String,
        user: String,
        pass: String,
        note: String?,
        existingId: Long?
    ) {
        viewModelScope.launch {
            repository.saveCredential(
                domain,
                label,
                user,
                pass,
                note,
                existingId
            )
            // The sheet closes only after the save completes. If the save fails, the entered data
            // stays open.
            closeAddEditSheet()
        }
    }

    /**
     * Decrypts the stored password of a credential.
     */
    fun decryptPassword(credential: VaultCredential): String {
        // This call is not a suspend function, so decryption runs on the caller's thread.
        return repository.decryptPassword(credential)
    }

    /**
     * Decrypts the stored username of a credential.
     */
    fun decryptUsername(credential: VaultCredential): String {
        return repository.decryptUsername(credential)
    }
}
