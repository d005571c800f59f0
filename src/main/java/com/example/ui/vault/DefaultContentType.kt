/*
 * Content-type function that returns null for every credential it receives.
 */
package com.example.ui.vault

import com.example.data.model.VaultCredential

internal object DefaultContentType : Function1<VaultCredential, Nothing?> {
    override fun invoke(p1: VaultCredential) = null
}
