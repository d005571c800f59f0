/*
 * Adapts a per-credential content-type function into an index-based one by looking up
 * items[index]; an out-of-range index throws.
 */
package com.example.ui.vault

import com.example.data.model.VaultCredential

internal class ItemContentTypeLambda(
    private val contentType: Function1<VaultCredential, Any?>,
    private val items: List<VaultCredential>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
