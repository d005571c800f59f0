/*
 * Shows a modal bottom sheet form for adding or editing one vault credential: domain, optional
 * label, username, password and optional note. Each field lives in remembered Compose state,
 * seeded once from the passed credential and the username and password arguments. Typing updates
 * that state and clears a field's error once the text is non-blank. The save button validates the
 * three required fields, then hands trimmed values and the credential's id to onSave. A helper can
 * fill the password field with a random 18-character string, and closing by cancel or by
 * dismissing the sheet goes through onDismiss.
 */
package com.example.ui.vault

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.model.VaultCredential
import java.security.SecureRandom

/**
 * Add versus edit mode is driven by credential, but username and password are seeded only from
 * their own arguments, so an edit caller must pass them or those fields start empty. The sheet
 * does not close itself after a successful save; closing is left to whatever handles onSave.
 */
@Composable
fun AddEditCredentialSheet(
    credential: VaultCredential?, // If null, we add a new one, otherwise we edit
    username: String = "",
    password: String = "",
    onDismiss: () -> Unit,
    onSave: (domain: String, accountLabel: String, username: String, password: String, note: String?, editId: Long?) -> Unit
) {
    // remember has no keys here, so each field is initialised only on first composition; if the
    // caller later passes a different credential, username or password into the same composition,
    // the fields keep their current text.
    val approvedDomain = remember { mutableStateOf(credential?.approvedDomain ?: "") }
    val accountLabel = remember { mutableStateOf(credential?.accountLabel ?: "") }
    val usernameState = remember { mutableStateOf(username) }
    val passwordState = remember { mutableStateOf(password) }
    val noteState = remember { mutableStateOf(credential?.note ?: "") }
    // Starts false, so the password is masked until the eye icon or the generator reveals it.
    val pwdVisible = remember { mutableStateOf(false) }
    
    // Field error checks
    val domainError = remember { mutableStateOf<String?>(null) }
    // A null error means the field is currently accepted; the save handler sets a message, and
    // typing non-blank text clears it again.
    val usernameError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }

    // skipPartiallyExpanded makes the sheet open fully expanded instead of stopping at a partial
    // height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        // verticalScroll lets the form scroll when the available height is too small to show every
        // field and the buttons at once.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 36.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The edit title needs a positive id as well as a non-null credential, so a credential
            // with id 0 is titled as new, although its id is still passed to onSave unchanged.
            Text(
                text = if (credential != null && credential.id > 0) "Edit Vault Credential" else "Save New Credential",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Domain Name (Required and Domain-Bound)
            OutlinedTextField(
                value = approvedDomain.value,
                onValueChange = {
                    approvedDomain.value = it
                    if (it.isNotBlank()) domainError.value = null
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("credential_domain_input"),
                label = { Text("Domain Name*") },
                placeholder = { Text("e.g. amazon.com, netflix.com") },
                supportingText = {
                    Text(domainError.value ?: "Domain binding: Only matched for this specific site in the browser.")
                },
                isError = domainError.value != null,
                singleLine = true
            )

            Spacer(modifier = Modifier.height(10.dp))

            // User account labels (Optional for organization)
            OutlinedTextField(
                value = accountLabel.value,
                onValueChange = { accountLabel.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Account Label (Optional)") },
                placeholder = { Text("e.g. Personal, Work, Billing") },
                singleLine = true
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Username (Required)
            OutlinedTextField(
                value = usernameState.value,
                onValueChange = {
                    usernameState.value = it
                    if (it.isNotBlank()) usernameError.value = null
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("credential_username_input"),
                label = { Text("Username / Email*") },
                supportingText = usernameError.value?.let { { Text(it) } },
                isError = usernameError.value != null,
                singleLine = true
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Password (Required)
            OutlinedTextField(
                value = passwordState.value,
                onValueChange = {
                    passwordState.value = it
                    if (it.isNotBlank()) passwordError.value = null
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("credential_password_input"),
                label = { Text("Password*") },
                trailingIcon = {
                    IconButton(onClick = { pwdVisible.value = !pwdVisible.value }) {
                        // The icon shows VisibilityOff while the text is readable and Visibility
                        // while it is masked.
                        Icon(
                            imageVector = if (pwdVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = "Toggle visibility"
                        )
                    }
                },
                supportingText = passwordError.value?.let { { Text(it) } } ?: { Text("Visible only on local device screen.") },
                isError = passwordError.value != null,
                visualTransformation = if (pwdVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )
            
            // Password auto-generator button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.End
            ) {
                // Generating replaces any typed password and reveals it so the new value can be
                // read. The required error is cleared here directly, because this path does not go
                // through the field's onValueChange.
                TextButton(
                    onClick = {
                        passwordState.value = generateStrongPassword()
                        pwdVisible.value = true
                        passwordError.value = null
                    }
                ) {
                    Text("Generate Strong Password ✨")
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Optional Note
            OutlinedTextField(
                value = noteState.value,
                onValueChange = { noteState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Secure Vault Notes (Optional)") },
                placeholder = { Text("Details, security clues") },
                maxLines = 4,
                minLines = 2
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Options Controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel uses the same callback as swiping the sheet away or tapping outside it,
                // so the caller sees no difference between them.
                TextButton(onClick = onDismiss) {
                    Text("Cancel")
                }
                Spacer(modifier = Modifier.width(12.dp))
                // All three checks run without stopping at the first failure, so every empty
                // required field shows its error in the same tap. isBlank treats whitespace-only
                // input as missing, which guarantees that the trimmed domain and username passed
                // on are non-empty.
                Button(
                    onClick = {
                        // Verify constraints
                        var hasError = false
                        if (approvedDomain.value.isBlank()) {
                            domainError.value = "Domain is required"
                            hasError = true
                        }
                        if (usernameState.value.isBlank()) {
                            usernameError.value = "Username is required"
                            hasError = true
                        }
                        if (passwordState.value.isBlank()) {
                            passwordError.value = "Password is required"
                            hasError = true
                        }

                        if (!hasError) {
                            // The password is passed untrimmed, so leading or trailing spaces stay
                            // part of it, while the other text is trimmed. A note that trims to
                            // empty becomes null (for example "  " gives null), but an empty label
                            // stays "". editId is null in add mode.
                            onSave(
                                approvedDomain.value.trim(),
                                accountLabel.value.trim(),
                                usernameState.value.trim(),
                                passwordState.value,
                                noteState.value.trim().takeIf { it.isNotEmpty() },
                                credential?.id
                            )
                        }
                    },
                    modifier = Modifier.testTag("save_credential_button")
                ) {
                    Text("Save Encrypted Credential")
                }
            }
        }
    }
}

/**
 * Generates an 18-character password from SecureRandom
 */
private fun generateStrongPassword(): String {
    // 73 symbols: 26 upper-case letters, 26 lower-case letters, 10 digits and 11 punctuation
    // marks. The dollar sign is literal because it is not followed by an identifier or a brace.
    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%&*+-_="
    // nextInt(bound) returns a uniform index in 0 until chars.length, so each symbol is equally
    // likely at every position. Eighteen positions give about 18 × log2(73) ≈ 111 bits of
    // randomness.
    val random = SecureRandom()
    val length = 18
    val pwdBuilder = StringBuilder(length)
    // No rule per character class is applied, so a result may contain no digits or no punctuation
    // at all.
    for (i in 0 until length) {
        val randomIdx = random.nextInt(chars.length)
        pwdBuilder.append(chars[randomIdx])
    }
    return pwdBuilder.toString()
}
