/*
 * Turns a per-credential key function into an index-based one that returns the key of
 * items[index], so the index must be in range.
 */
package com.example.ui.vault

import com.example.data.model.VaultCredential

internal class ItemKeyLambda(
    private val key: Function1<VaultCredential, Any>,
    private val items: List<VaultCredential>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
