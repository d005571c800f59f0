/*
 * Registers the device using the trimmed phone input, raising the shared syncing flag only while
 * the suspend call runs. It then reports the returned Result in a toast.
 */
package com.example.ui.settings

import androidx.compose.runtime.MutableState

suspend fun registerDeviceAction(
    model: SettingsViewModel,
    context: android.content.Context,
    isSyncing: MutableState<Boolean>,
    phoneNumberInput: MutableState<String>,
    showPhoneRegisterDialog: MutableState<Boolean>
) {
    isSyncing.value = true
    val curInput = phoneNumberInput.value.trim()
    val res = model.registerDevice(curInput)
    isSyncing.value = false
    if (res.isSuccess) {
        android.widget.Toast.makeText(context, "Device registered on server!", android.widget.Toast.LENGTH_SHORT).show()
        // The dialog closes only on success, so after a failure it stays open with the input kept
        // for another try.
        showPhoneRegisterDialog.value = false
    } else {
        val msg = res.exceptionOrNull()?.message ?: "Failed"
        android.widget.Toast.makeText(context, "Registration: $msg", android.widget.Toast.LENGTH_LONG).show()
    }
}
