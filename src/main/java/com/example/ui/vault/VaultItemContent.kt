/*
 * Renders one row of a lazy list of vault credentials. invoke looks up the credential at index i,
 * reads whether its password is revealed from the shared UI state, builds remembered handlers and
 * passes them to CredentialCard. Revealing or copying a password first goes through
 * BiometricAuthManager.authenticate with the activity, and the view model is called only in
 * onSuccess. Hiding a password and copying the username need no prompt. With no activity, both
 * sensitive actions only show an "Authentication required" toast.
 */
package com.example.ui.vault

import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentActivity
import com.example.data.model.VaultCredential
import com.example.data.security.BiometricAuthManager

/**
 * The caller shares uiState with this class. It is read at composition and again inside the reveal
 * handler, so a click acts on the latest revealed set, not the one captured when the row was
 * composed.
 */
internal class VaultItemContent(
    private val items: List<VaultCredential>,
    private val uiState: State<VaultUiState>,
    private val viewModel: VaultViewModel,
    private val activity: FragmentActivity?,
    private val context: android.content.Context
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, otherwise this throws.
        val credential = items[i]
        val state = uiState.value
        // Drives the card's revealed display. When toggleRevealPassword changes
        // revealedPasswordIds, recomposition flips this value.
        val isRevealed = state.revealedPasswordIds.contains(credential.id)
        // Keyed on every value it captures, so the handler is rebuilt whenever one of them changes
        // and never acts on a stale credential or activity.
        val onToggleReveal = remember(uiState, credential, viewModel, activity, context) {
            {
                // Hiding a revealed password needs no authentication; revealing one always does
                val currentState = uiState.value
                if (currentState.revealedPasswordIds.contains(credential.id)) {
                    viewModel.toggleRevealPassword(credential.id)
                } else {
                    // The biometric prompt needs a FragmentActivity. Without one, the reveal is
                    // refused with a toast.
                    if (activity != null) {
                        BiometricAuthManager.authenticate(
                            activity = activity,
                            title = "Reveal Password",
                            subtitle = "Authenticate to view password for ${credential.approvedDomain}",
                            onSuccess = { viewModel.toggleRevealPassword(credential.id) },
                            onError = {
                                Toast.makeText(context, "Authentication required", Toast.LENGTH_SHORT).show()
                            }
                        )
                    } else {
                        Toast.makeText(context, "Authentication required", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Keyed only on context because the username arrives as an argument. It is copied as plain
        // text labelled "Username" and confirmed with a toast, with no authentication.
        val onCopyUsername = remember(context) {
            { username: String ->
                val clipboard = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                val clip = android.content.ClipData.newPlainText("Username", username)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Username copied", Toast.LENGTH_SHORT).show()
            }
        }
        // Unlike the reveal handler, this always prompts, because copying has no hidden or
        // revealed state to check first.
        val onCopyPassword = remember(activity, credential, viewModel, context) {
            {
                if (activity != null) {
                    // The password is decrypted only inside onSuccess, so a cancelled or failed
                    // prompt never decrypts it. The decrypted result is then handed to
                    // copySensitivePassword.
                    BiometricAuthManager.authenticate(
                        activity = activity,
                        title = "Copy Password",
                        subtitle = "Authenticate to copy password for ${credential.approvedDomain}",
                        onSuccess = { 
                            val password = viewModel.decryptPassword(credential)
                            copySensitivePassword(context, password)
                        },
                        onError = {
                            Toast.makeText(context, "Authentication required", Toast.LENGTH_SHORT).show()
                        }
                    )
                } else {
                    Toast.makeText(context, "Authentication required", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Keyed on viewModel and credential, so the card receives the same lambda instances across
        // recompositions until the row's credential changes.
        val onEdit = remember(viewModel, credential) { { viewModel.openEditSheet(credential) } }
        val onDelete = remember(viewModel, credential) { { viewModel.confirmDelete(credential) } }
        // The loaders are passed as functions rather than decrypted values, so nothing is
        // decrypted while the row composes. When they run is up to CredentialCard, and they
        // involve no biometric prompt.
        val loadUsername = remember(viewModel, credential) { { viewModel.decryptUsername(credential) } }
        val loadPassword = remember(viewModel, credential) { { viewModel.decryptPassword(credential) } }

        CredentialCard(
            credential = credential,
            isPasswordRevealed = isRevealed,
            onToggleReveal = onToggleReveal,
            onCopyUsername = onCopyUsername,
            onCopyPassword = onCopyPassword,
            onEdit = onEdit,
            onDelete = onDelete,
            loadUsername = loadUsername,
            loadPassword = loadPassword
        )
    }
}
