/*
 * Pulls the website list from the server through the view model, setting the shared syncing flag
 * around the call. It then shows a toast with either the synced count or the error message.
 */
package com.example.ui.settings

import androidx.compose.runtime.MutableState

suspend fun syncWebsitesAction(
    model: SettingsViewModel,
    context: android.content.Context,
    isSyncing: MutableState<Boolean>
) {
    isSyncing.value = true
    val result = model.syncWebsitesFromServer()
    isSyncing.value = false
    if (result.isSuccess) {
        // A null success value is shown as 0.
        val cnt = result.getOrNull() ?: 0
        android.widget.Toast.makeText(context, "Synced $cnt websites from Admin Dashboard.", android.widget.Toast.LENGTH_SHORT).show()
    } else {
        // If the exception carries no message, the toast falls back to "Failed".
        val msg = result.exceptionOrNull()?.message ?: "Failed"
        android.widget.Toast.makeText(context, "Website sync: $msg", android.widget.Toast.LENGTH_LONG).show()
    }
}
