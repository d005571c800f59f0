/*
 * Holds fixed pieces of the vault UI, such as dialog text, button labels, icons and a search
 * placeholder, as lambda values that can be handed to Compose slot parameters. Callers get the
 * same lambda instance every time. Lambdas typed with a RowScope receiver fill row-based content
 * slots, such as button bodies. The plain ones fit title, icon and placeholder slots. The lambdas
 * keep no state; the only outside values they read are MaterialTheme colours, which are resolved
 * when each lambda is composed.
 */
package com.example.ui.vault

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, state-free composable lambdas used by the vault screen.
internal object ComposableSingletonsVaultScreenKt {

    val deleteDialogTitle: @Composable () -> Unit = {
        Text("Delete Credential?")
    }

    /**
     * The RowScope receiver means this lambda can only run inside a row scope, such as a button's
     * content slot, where the Text becomes a row child.
     */
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * The tint is read from MaterialTheme inside the lambda, so it follows whichever theme is in
     * effect where the icon is composed.
     */
    val lockIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Lock,
            contentDescription = "Lock Vault",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    val addCredentialIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Add Credential")
    }

    val addCredentialText: @Composable () -> Unit = {
        Text("Add Credential")
    }

    /**
     * The Box centres the 36dp icon within whatever space the slot gives it.
     */
    val vaultLogo: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                Icons.Default.Security,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * The fingerprint icon has no description because the Text beside it already names the action;
     * the 8dp spacer separates the two in the row.
     */
    val unlockButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Fingerprint, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Unlock with Biometrics / PIN")
    }

    val searchPlaceholder: @Composable () -> Unit = {
        Text("Search by domain or label...")
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = "Clear")
    }

    /**
     * The same icon, spacer and label pattern as the unlock button, with a narrower 6dp gap.
     */
    val addFirstCredentialButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Add First Credential")
    }

    /**
     * The 16dp size keeps per-item action icons smaller than the default icon size.
     */
    val editIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = "Edit", modifier = Modifier.size(16.dp))
    }

    /**
     * The theme's error colour sets the delete action apart from the neutral edit and copy icons.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Both copy icons use the same glyph, so only their descriptions let screen-reader users tell
     * the username action from the password action.
     */
    val copyUsernameIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy Username", modifier = Modifier.size(16.dp))
    }

    val copyPasswordIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy Password", modifier = Modifier.size(16.dp))
    }
}
