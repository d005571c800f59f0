/*
 * Shows the password vault in Compose: VaultScreen collects VaultViewModel's UI state and switches
 * between a locked panel and the searchable credential list. The add/edit sheet and the delete
 * dialog are layered on top when the state asks for them. User actions such as unlock, lock,
 * search, open sheet, save and delete are passed to the view model, and the screen re-renders from
 * the state it emits. The vault locks from the lock button, or on the ON_STOP lifecycle event when
 * the lock-on-background preference is set. Unlocking goes through BiometricAuthManager unless the
 * preferences turn authentication off. CredentialCard draws one row and decrypts through
 * callbacks, and copySensitivePassword puts a password on the clipboard.
 */
package com.example.ui.vault

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import android.widget.Toast
import android.view.WindowManager
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.security.BiometricAuthManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.VaultCredential

/**
 * The password vault: locked until the user authenticates (when "require auth" is on), then the
 * searchable list of credentials with the add/edit sheet and the delete confirmation. A domain
 * handed in opens the add sheet prefilled with it.
 */
@Composable
fun VaultScreen(
    prefillDomain: String?,
    onBack: () -> Unit,
    viewModel: VaultViewModel = viewModel()
) {
    // context is reused for Toasts. activity is null when the hosting context is not a
    // FragmentActivity; then no secure flag is set, and unlocking with auth required does nothing.
    val context = LocalContext.current
    val activity = context as? FragmentActivity
    // The State holder is kept beside its snapshot because the lifecycle observer below is
    // registered once per lifecycle owner. Reading uiStateHolder.value lets it see the current
    // lock-on-background preference, not the value captured when the observer was created.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState = uiStateHolder.value

    // Keeps the vault out of screenshots and the recent-apps preview while it is shown.
    DisposableEffect(activity) {
        // Runs on entering composition and again whenever activity changes.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The returned object is this effect's cleanup, run when activity changes or the screen
        // leaves composition.
        SecureWindowDisposable(activity)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // ON_STOP fires when the activity is no longer visible, for example after Home or when
        // another activity covers it. The vault locks only if lockVaultOnBackground is true at
        // that moment.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && uiStateHolder.value.preferences.lockVaultOnBackground) {
                viewModel.lockVault()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned object is the cleanup for this registration, run when lifecycleOwner
        // changes or the screen leaves composition.
        ObserverRemovalDisposable(lifecycleOwner, observer)
    }
    // Reruns whenever requireAuthToOpenVault changes. Turning it off unlocks at once, but turning
    // it on does not lock a vault that is already open.
    LaunchedEffect(uiState.preferences.requireAuthToOpenVault) {
        if (!uiState.preferences.requireAuthToOpenVault) viewModel.unlockVault()
    }
    LaunchedEffect(prefillDomain) {
        // A null or empty domain opens nothing. The effect reruns only when prefillDomain changes,
        // so recomposing with the same domain does not reopen a sheet the user dismissed.
        if (!prefillDomain.isNullOrEmpty()) viewModel.openAddSheet(prefillDomain)
    }

    // Called by the locked panel's button. When the prompt reports an error, only a Toast is shown
    // and the vault stays locked.
    val unlock = {
        if (!uiState.preferences.requireAuthToOpenVault) {
            viewModel.unlockVault()
        } else if (activity != null) {
            BiometricAuthManager.authenticate(
                activity = activity,
                title = "Unlock Vault",
                subtitle = "Authenticate to see your saved passwords",
                onSuccess = { viewModel.unlockVault() },
                onError = { Toast.makeText(context, "Authentication required", Toast.LENGTH_SHORT).show() }
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Password Vault") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsVaultScreenKt.backIcon) },
                actions = {
                    if (!uiState.isLocked) {
                        // The lock action and the add button exist only while unlocked.
                        IconButton(onClick = viewModel::lockVault, content = ComposableSingletonsVaultScreenKt.lockIcon)
                    }
                }
            )
        },
        floatingActionButton = {
            if (!uiState.isLocked) {
                ExtendedFloatingActionButton(
                    onClick = { viewModel.openAddSheet() },
                    icon = ComposableSingletonsVaultScreenKt.addCredentialIcon,
                    text = ComposableSingletonsVaultScreenKt.addCredentialText
                )
            }
        }
    ) { padding ->
        if (uiState.isLocked) {
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ComposableSingletonsVaultScreenKt.vaultLogo()
                Text("Vault Locked", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(16.dp))
                Button(onClick = unlock, content = ComposableSingletonsVaultScreenKt.unlockButtonContent)
            }
            // Leaves the content lambda, so the search field and the cards are never composed
            // while locked. As a result, no username is decrypted for display.
            return@Scaffold
        }
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Each edit goes to setSearchQuery, and the filtered result comes back as
            // uiState.credentials. The clear icon shows for any non-empty query, even one made
            // only of spaces.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                modifier = Modifier.fillMaxWidth().testTag("vault_search"),
                placeholder = ComposableSingletonsVaultScreenKt.searchPlaceholder,
                leadingIcon = ComposableSingletonsVaultScreenKt.searchIcon,
                trailingIcon = if (uiState.searchQuery.isEmpty()) null else {
                    { IconButton(onClick = { viewModel.setSearchQuery("") }, content = ComposableSingletonsVaultScreenKt.clearIcon) }
                },
                singleLine = true
            )
            Spacer(Modifier.height(8.dp))
            val credentials = uiState.credentials
            // The empty-state prompt checks isBlank, so a query of only spaces still counts as no
            // search. A real query with no matches shows only the empty list, with no prompt.
            if (credentials.isEmpty() && uiState.searchQuery.isBlank()) {
                Text("No credentials saved yet", modifier = Modifier.padding(vertical = 16.dp))
                Button(onClick = { viewModel.openAddSheet() }, content = ComposableSingletonsVaultScreenKt.addFirstCredentialButtonContent)
            }
            // Built from the current credentials and called for each row with its index.
            val itemContent = VaultItemContent(credentials, uiStateHolder, viewModel, activity, context)
            // Room below the last card so it can scroll clear of the Add Credential button
            LazyColumn(contentPadding = PaddingValues(bottom = 88.dp)) {
                // Rows are keyed by credential id, so per-row state such as the remembered
                // username follows its credential when the filter or the order changes.
                items(
                    count = credentials.size,
                    key = ItemKeyLambda({ it.id }, credentials),
                    contentType = ItemContentTypeLambda(DefaultContentType, credentials)
                ) { index -> itemContent(this, index) }
            }
        }
    }

    // Shown only while unlocked, so locking hides the sheet whatever isAddEditSheetOpen says.
    if (uiState.isAddEditSheetOpen && !uiState.isLocked) {
        val editing = uiState.credentialToEdit
        // Keyed on the credential, since the sheet reads its initial values only once.
        key(editing?.id) {
            // Only a credential with a positive id counts as an edit and has its username and
            // password decrypted. A null credential, or one with id 0 or below, opens with blank
            // fields.
            val isEdit = editing != null && editing.id > 0
            AddEditCredentialSheet(
                credential = editing,
                username = if (isEdit) viewModel.decryptUsername(editing!!) else "",
                password = if (isEdit) viewModel.decryptPassword(editing!!) else "",
                onDismiss = viewModel::closeAddEditSheet,
                onSave = { domain, label, username, password, note, editId ->
                    viewModel.saveCredential(domain, label, username, password, note, editId?.takeIf { it > 0 })
                }
            )
        }
    }

    // The dialog shows while credentialToDelete is set. Dismissing and Cancel both call
    // dismissDelete; only the confirm button deletes.
    uiState.credentialToDelete?.let { credential ->
        AlertDialog(
            onDismissRequest = viewModel::dismissDelete,
            title = ComposableSingletonsVaultScreenKt.deleteDialogTitle,
            text = { Text("The saved login for ${credential.approvedDomain} will be removed from this device.") },
            confirmButton = { TextButton(onClick = viewModel::deleteConfirmed, content = ComposableSingletonsVaultScreenKt.deleteButtonContent) },
            dismissButton = { TextButton(onClick = viewModel::dismissDelete, content = ComposableSingletonsVaultScreenKt.cancelButtonContent) }
        )
    }
}

/**
 * One vault row: domain, label, username and the password, masked until revealed. The password is
 * decrypted only while revealed.
 */
@Composable
fun CredentialCard(
    credential: VaultCredential,
    isPasswordRevealed: Boolean,
    onToggleReveal: () -> Unit,
    onCopyUsername: (String) -> Unit,
    onCopyPassword: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    loadUsername: () -> String,
    loadPassword: () -> String
) {
    // The username is decrypted once per credential value and reused for display and for copying.
    // A changed credential is decrypted again.
    val username = remember(credential) { loadUsername() }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .testTag("credential_card_${credential.id}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = credential.approvedDomain,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The label line is left out when it is blank.
                    if (credential.accountLabel.isNotBlank()) {
                        Text(credential.accountLabel, style = MaterialTheme.typography.bodySmall)
                    }
                }
                IconButton(onClick = onEdit, content = ComposableSingletonsVaultScreenKt.editIcon)
                IconButton(onClick = onDelete, content = ComposableSingletonsVaultScreenKt.deleteIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(username, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // Copies the username already decrypted, without calling loadUsername again.
                IconButton(onClick = { onCopyUsername(username) }, content = ComposableSingletonsVaultScreenKt.copyUsernameIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // loadPassword runs on every recomposition while the password is revealed, and
                // never while it is masked. The mask has a fixed length, so it does not show how
                // long the password is.
                Text(
                    text = if (isPasswordRevealed) loadPassword() else "••••••••",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
                )
                IconButton(onClick = onToggleReveal) {
                    Icon(
                        if (isPasswordRevealed) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = if (isPasswordRevealed) "Hide Password" else "Reveal Password"
                    )
                }
                IconButton(onClick = onCopyPassword, content = ComposableSingletonsVaultScreenKt.copyPasswordIcon)
            }
        }
    }
}

/**
 * Puts the password on the clipboard marked sensitive, so the system keeps it out of its previews.
 */
fun copySensitivePassword(context: Context, password: String) {
    // The clipboard service is looked up on every call.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Password", password)
    // The sensitive flag goes into the description's extras before setPrimaryClip, because the
    // clip is handed to the system at that call.
    clip.description.extras = PersistableBundle().apply {
        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
    }
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, "Password copied", Toast.LENGTH_SHORT).show()
}
