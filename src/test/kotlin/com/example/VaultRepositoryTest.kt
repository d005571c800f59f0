/*
 * Exercises the repository's credential vault. Saving encrypts the username and password, so the
 * stored fields never contain the plain text, and the decrypt calls turn them back. Saving with an
 * existingId overwrites that row, and lookups match a page URL's host to the stored domain or
 * search by label. Each test reads results back through the allCredentials flow on AppStateRule's
 * context.
 */
package com.example

import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job D5: credentials stored encrypted through the Keystore, found by domain, replaced, deleted. */
@RunWith(RobolectricTestRunner::class)
class VaultRepositoryTest {
    @get:Rule
    val app = AppStateRule()

    @Test
    fun aSavedCredentialIsStoredEncryptedAndDecryptsBack() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        // The URL is reduced to its host without scheme, path or www and in lower case, so it is
        // stored as example.com, and the empty label gives way to the username.
        val id = repository.saveCredential("https://www.Example.com/login", "", "alice@example.com", "s3cret pass")
        val stored = repository.allCredentials.first().single()
        assertEquals(id, stored.id)
        assertEquals("example.com", stored.approvedDomain)
        assertEquals("alice@example.com", stored.accountLabel)
        // The stored ciphertext must not contain any of the plain text.
        assertFalse(stored.encryptedUsername.contains("alice"))
        assertFalse(stored.encryptedPassword.contains("s3cret"))
        assertEquals("alice@example.com", repository.decryptUsername(stored))
        assertEquals("s3cret pass", repository.decryptPassword(stored))
    }

    @Test
    fun savingWithAnExistingIdReplacesThatCredential() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        val id = repository.saveCredential("example.com", "Work", "alice", "old")
        // The note is trimmed on save, so " rotated " is stored as rotated, and the same id is
        // kept.
        repository.saveCredential("example.com", "Work", "alice", "new", note = " rotated ", existingId = id)
        val stored = repository.allCredentials.first().single()
        assertEquals(id, stored.id)
        assertEquals("new", repository.decryptPassword(stored))
        assertEquals("rotated", stored.note)
    }

    @Test
    fun credentialsForADomainMatchThePageHostAndSearchByLabel() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        repository.saveCredential("example.com", "Work", "alice", "pw1")
        repository.saveCredential("other.org", "Home", "bob", "pw2")
        // A page on mail.example.com matches the stored example.com, and the search for home finds
        // the label Home regardless of case.
        assertEquals(listOf("example.com"), repository.getCredentialsForDomain("https://mail.example.com/inbox").first().map { it.approvedDomain })
        assertEquals(listOf("other.org"), repository.searchCredentials("home").first().map { it.approvedDomain })

        // A bare domain works as the lookup too; after the delete only the other.org entry
        // remains.
        repository.deleteCredential(repository.getCredentialsForDomain("example.com").first().single())
        assertTrue(repository.getCredentialsForDomain("https://mail.example.com/inbox").first().isEmpty())
        assertEquals(1, repository.allCredentials.first().size)
    }
}
