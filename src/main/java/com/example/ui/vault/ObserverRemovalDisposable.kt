/*
 * Disposal handle that unregisters the held lifecycle observer from the owner's lifecycle, so the
 * observer stops receiving lifecycle events once the effect is disposed.
 */
package com.example.ui.vault

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverRemovalDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
