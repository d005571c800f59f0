package com.example.ui.vault

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import android.widget.Toast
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
                    if (credential.accountLabel.isNotBlank()) {
                        Text(credential.accountLabel, style = MaterialTheme.typography.bodySmall)
                    }
                }
                IconButton(onClick = onEdit, content = ComposableSingletonsVaultScreenKt.editIcon)
                IconButton(onClick = onDelete, content = ComposableSingletonsVaultScreenKt.deleteIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(username, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                IconButton(onClick = { onCopyUsername(username) }, content = ComposableSingletonsVaultScreenKt.copyUsernameIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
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
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Password", password)
    clip.description.extras = PersistableBundle().apply {
        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
    }
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, "Password copied", Toast.LENGTH_SHORT).show()
}
