/*
 * Draws one saved credential as a card in a lazy list and, when Fill is tapped, fills it into the
 * page shown by the shared WebView. The card shows the approved domain, the decrypted username and
 * a rotation status worked out from updatedAt. The Fill handler first checks the WebView's current
 * host against the credential's domain with hostMatchesDomain. Only after a match does it decrypt
 * the password, run the fill script and close the dialog through showFillCredentialsDialog.
 */
package com.example.ui.browser

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.VaultCredential
import com.example.data.repository.OneSpaceRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONObject

/** One saved credential row in the fill-credentials list. */
class CredentialItemContent(
    private val items: List<VaultCredential>,
    private val repository: OneSpaceRepository,
    private val context: android.content.Context,
    private val currentDomain: String,
    private val webViewRef: MutableState<android.webkit.WebView?>,
    private val showFillCredentialsDialog: MutableState<Boolean>
) {
    /**
     * Draws the row for items[index]; the index must lie within items, or the list lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val cred = items[index]
        // The username is decrypted each time this row composes, while the password is decrypted
        // only inside the click handler.
        val decryptedUsername = repository.decryptUsername(cred)
        // The last rotation is the credential's last save.
        val lastRotated = Instant.ofEpochMilli(cred.updatedAt).atZone(ZoneId.systemDefault()).toLocalDate()
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = cred.approvedDomain,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold, fontSize = 12.sp),
                        color = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = "User: $decryptedUsername",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The text and the color repeat the same strict isAfter test, so changing the
                    // 90-day limit means changing both. A credential saved 90 days ago still reads
                    // Hygienic, and one saved 91 days ago reads Needs Rotation.
                    Text(
                        text = if (LocalDate.now().isAfter(lastRotated.plusDays(90))) "Needs Rotation (90d+)" else "Hygienic (90d active)",
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),
                        color = if (LocalDate.now().isAfter(lastRotated.plusDays(90))) Color(0xFFEF476F) else Color(0xFF06D6A0)
                    )
                }

                // On click, the host of the WebView's live URL is compared with the credential's
                // domain, not currentDomain; a missing WebView or URL gives a null host and fails
                // the check. Only after a match is the password decrypted and the script run. The
                // script sets every password input to the password and every text or email input
                // to the username, and then the dialog is closed.
                TextButton(
                    onClick = {
                        val pageHost = webViewRef.value?.url?.let { android.net.Uri.parse(it).host }
                        if (!hostMatchesDomain(pageHost, cred.approvedDomain)) {
                            Toast.makeText(context, "This credential does not belong to the current page", Toast.LENGTH_SHORT).show()
                            // Returning here leaves the fill dialog open and decrypts no password.
                            return@TextButton
                        }
                        val password = repository.decryptPassword(cred)
                        // Values are embedded as quoted JS string literals
                        val js = "document.querySelectorAll('input[type=\"password\"]').forEach(el => el.value = ${JSONObject.quote(password)}); " +
                                 "document.querySelectorAll('input[type=\"text\"], input[type=\"email\"]').forEach(el => el.value = ${JSONObject.quote(decryptedUsername)});"
                        webViewRef.value?.evaluateJavascript(js, null)
                        showFillCredentialsDialog.value = false
                        Toast.makeText(context, "Autofill injected into WebView", Toast.LENGTH_SHORT).show()
                    },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(6.dp)
                ) {
                    Text(text = "Fill", style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary))
                }
            }
        }
    }

    /**
     * Equal hosts match, and so do subdomains, because the page host may also end with a dot
     * followed by the credential host.
     */
    private fun hostMatchesDomain(host: String?, domain: String): Boolean {
        // A null host never matches; case and trailing dots are dropped, so "Example.COM."
        // compares as "example.com".
        val pageHost = host?.lowercase()?.trimEnd('.') ?: return false
        val credHost = (if (domain.contains("://")) android.net.Uri.parse(domain).host ?: "" else domain.substringBefore('/').substringBefore(':'))
            .lowercase().trim().trimEnd('.')
        // An empty credential host, from a URI with no host or a blank domain, rejects every page.
        if (credHost.isEmpty()) return false
        // The leading dot lets "login.example.com" match "example.com" but not "badexample.com".
        return pageHost == credHost || pageHost.endsWith(".$credHost")
    }
}
