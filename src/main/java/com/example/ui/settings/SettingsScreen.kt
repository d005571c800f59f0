package com.example.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Theme, grid, vault and browser options, device registration with the admin server and a manual
 * website sync. The server actions run on the main thread, since they end in a Toast.
 */
@Composable
fun SettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val prefs by viewModel.preferences.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isSyncing = remember { mutableStateOf(false) }
    val phoneNumberInput = remember { mutableStateOf("") }
    val showPhoneRegisterDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            SectionTitle("Appearance")
            ChoiceRow("Theme", listOf("SYSTEM" to "System", "LIGHT" to "Light", "DARK" to "Dark"), prefs.themeMode, viewModel::setThemeMode)
            ChoiceRow("Grid columns", (3..6).map { it to "$it" }, prefs.gridColumns, viewModel::setGridColumns)
            ChoiceRow("Icon size", listOf("SMALL" to "Small", "MEDIUM" to "Medium", "LARGE" to "Large"), prefs.iconSize, viewModel::setIconSize)
            SwitchRow("Show website names", prefs.showWebsiteNames, viewModel::setShowWebsiteNames)

            SectionTitle("Vault")
            SwitchRow("Require authentication to open", prefs.requireAuthToOpenVault, viewModel::setRequireAuthForVault)
            SwitchRow("Lock when the app goes to background", prefs.lockVaultOnBackground, viewModel::setLockVaultOnBackground)

            SectionTitle("Browser")
            SwitchRow("Desktop mode", prefs.defaultDesktopMode, viewModel::setDefaultDesktopMode)
            SwitchRow("JavaScript", prefs.enableJavaScript, viewModel::setEnableJavaScript)
            OutlinedButton(onClick = viewModel::clearAllBrowserData) { Text("Clear Browser Data") }

            SectionTitle("Admin Server")
            Text(
                if (prefs.isRegisteredOnServer) "Registered: ${prefs.phoneNumber} (${prefs.deviceId})" else "This device is not registered",
                style = MaterialTheme.typography.bodyMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = { showPhoneRegisterDialog.value = true }) { Text("Register Device") }
                OutlinedButton(
                    onClick = { scope.launch(Dispatchers.Main) { syncWebsitesAction(viewModel, context, isSyncing) } },
                    enabled = !isSyncing.value
                ) { Text("Sync Websites Now") }
                if (isSyncing.value) CircularProgressIndicator(modifier = Modifier.padding(4.dp))
            }
        }
    }

    if (showPhoneRegisterDialog.value) {
        AlertDialog(
            onDismissRequest = { showPhoneRegisterDialog.value = false },
            title = { Text("Register Device") },
            text = {
                OutlinedTextField(
                    value = phoneNumberInput.value,
                    onValueChange = { phoneNumberInput.value = it },
                    label = { Text("Phone number") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch(Dispatchers.Main) { registerDeviceAction(viewModel, context, isSyncing, phoneNumberInput, showPhoneRegisterDialog) } },
                    enabled = phoneNumberInput.value.isNotBlank() && !isSyncing.value
                ) { Text("Register") }
            },
            dismissButton = { TextButton(onClick = { showPhoneRegisterDialog.value = false }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 16.dp))
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun <T> ChoiceRow(label: String, options: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Column {
        Text(label)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            options.forEach { (value, text) ->
                FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(text) })
            }
        }
    }
}
