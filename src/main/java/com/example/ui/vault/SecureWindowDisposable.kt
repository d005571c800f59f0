/*
 * Disposal handle that clears FLAG_SECURE from the activity's window; if the activity or its
 * window is null, disposing does nothing.
 */
package com.example.ui.vault

import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.fragment.app.FragmentActivity

internal class SecureWindowDisposable(
    private val activity: FragmentActivity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
