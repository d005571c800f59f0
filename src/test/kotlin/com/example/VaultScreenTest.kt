/*
 * Drives the password vault screen through MainActivity, with ShadowBiometricPrompt answering
 * prompts for the user. The vault must be unlocked by a successful prompt before any credential
 * shows. answerPrompt waits until the app has handed a prompt to the shadow, answers it, then lets
 * Compose settle. Credentials are either seeded through the repository before unlocking or entered
 * in the sheet, and outcomes are checked both on screen and in the repository. The tests also
 * cover the secure window flag, a second prompt before a password is revealed, scrolling the last
 * card clear of the add button, and relocking after the activity leaves the foreground.
 */
package com.example

import android.view.WindowManager
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.Lifecycle
import com.example.data.repository.OneSpaceRepository
import com.example.stubs.ShadowBiometricPrompt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs V1 to V6 through MainActivity, with the biometric stand-in answering for the user. */
@RunWith(RobolectricTestRunner::class)
class VaultScreenTest {
    private val app = AppStateRule()
    private val rules = mainActivityRule(app)

    @get:Rule
    val chain = rules.first
    private val rule = rules.second

    /**
     * The getter builds a new repository on each access, so every use reads the current database.
     */
    private val repository get() = OneSpaceRepository(app.context)

    private fun openVault() {
        rule.onNodeWithContentDescription("Password Vault").performClick()
        rule.waitForText("Vault Locked")
    }

    private fun answerPrompt(success: Boolean) {
        // The prompt appears asynchronously, and the shadow throws if it is answered while nothing
        // is pending.
        rule.waitFor { ShadowBiometricPrompt.isShowing }
        if (success) ShadowBiometricPrompt.succeed() else ShadowBiometricPrompt.cancel()
        // The answer runs on the prompt's executor, so waitForIdle lets the result reach the UI
        // before the next check.
        rule.waitForIdle()
    }

    private fun unlock() {
        openVault()
        rule.onNodeWithText("Unlock with Biometrics / PIN").performClick()
        answerPrompt(success = true)
        rule.waitForNoText("Vault Locked")
    }

    @Test
    fun theVaultOpensLockedAndSecureAndUnlocksOnlyAfterAuthentication() {
        openVault()
        val flags = rule.activity.window.attributes.flags
        // FLAG_SECURE keeps the vault's window out of screenshots and the recent-apps preview.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        rule.onNodeWithText("Unlock with Biometrics / PIN").performClick()
        answerPrompt(success = false)
        // A cancelled prompt must leave the vault locked.
        rule.onNodeWithText("Vault Locked").assertExists()

        rule.onNodeWithText("Unlock with Biometrics / PIN").performClick()
        answerPrompt(success = true)
        rule.waitForText("No credentials saved yet")
    }

    @Test
    fun aCredentialAddedThroughTheSheetIsListedWithItsUsername() {
        unlock()
        rule.onNodeWithContentDescription("Add Credential").performClick()
        rule.onNodeWithTag("credential_username_input").performTextInput("alice@example.com")
        rule.onNodeWithTag("credential_password_input").performTextInput("pw-123")
        rule.onNodeWithTag("save_credential_button").performScrollTo().performClick()
        // Saving with no domain shows the error and writes nothing to the repository.
        rule.waitForText("Domain is required")
        assertTrue(runBlocking { repository.allCredentials.first() }.isEmpty())

        rule.onNodeWithTag("credential_domain_input").performTextInput("https://www.example.com/login")
        rule.onNodeWithTag("save_credential_button").performScrollTo().performClick()
        rule.waitForNoText("Save New Credential")
        rule.waitForText("alice@example.com")
        // The pasted login URL is shown as its bare domain.
        rule.onNodeWithText("example.com").assertExists()
    }

    @Test
    fun searchByLabelNarrowsTheList() {
        runBlocking {
            repository.saveCredential("example.com", "Work Mail", "alice", "pw1")
            repository.saveCredential("other.org", "Bank", "bob", "pw2")
        }
        unlock()
        rule.waitForText("other.org")
        // The search term work matches the label Work Mail and hides the Bank entry on other.org.
        rule.onNodeWithTag("vault_search").performTextInput("work")
        rule.waitForNoText("other.org")
        rule.onNodeWithText("example.com").assertExists()
    }

    @Test
    fun editChangesTheCredentialAndDeleteAfterConfirmingRemovesIt() {
        runBlocking { repository.saveCredential("example.com", "Work", "alice", "old-pw") }
        unlock()
        rule.waitForText("alice")
        rule.onNodeWithContentDescription("Edit").performClick()
        // The edit sheet opens filled with the decrypted username.
        rule.onNodeWithTag("credential_username_input").assertTextContains("alice")
        rule.onNodeWithTag("credential_password_input").performTextReplacement("new-pw")
        rule.onNodeWithTag("save_credential_button").performScrollTo().performClick()
        rule.waitForNoText("Edit Vault Credential")
        val saved = runBlocking { repository.allCredentials.first() }.single()
        assertEquals("new-pw", repository.decryptPassword(saved))

        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForText("Delete Credential?")
        // The first Delete was the card's icon; this one is the confirmation dialog's button.
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("No credentials saved yet")
        assertTrue(runBlocking { repository.allCredentials.first() }.isEmpty())
    }

    @Test
    fun aPasswordIsRevealedOnlyAfterAuthentication() {
        runBlocking { repository.saveCredential("example.com", "Work", "alice", "hunter2") }
        unlock()
        rule.waitForText("alice")
        rule.onNodeWithContentDescription("Reveal Password").performClick()
        // Revealing a password asks again even though the vault is unlocked, and a cancel keeps it
        // hidden.
        answerPrompt(success = false)
        rule.onNodeWithText("hunter2").assertDoesNotExist()

        rule.onNodeWithContentDescription("Reveal Password").performClick()
        answerPrompt(success = true)
        rule.waitForText("hunter2")
        rule.onNodeWithContentDescription("Hide Password").performClick()
        rule.waitForNoText("hunter2")
    }

    @Test
    fun theLastCardsButtonsScrollClearOfTheAddButton() {
        // Five cards make the list long enough to scroll.
        runBlocking { (1..5).forEach { repository.saveCredential("site$it.example.com", "Site $it", "user$it", "pw$it") } }
        unlock()
        rule.waitForText("user5")
        // Swiping up after reaching the card scrolls it as far as it will go, to where the add
        // button could cover it.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("credential_card_1")).performTouchInput { swipeUp() }
        rule.onNode(hasContentDescription("Reveal Password") and hasAnyAncestor(hasTestTag("credential_card_1"))).performClick()
        answerPrompt(success = true)
        rule.waitForText("pw1")
        // The add sheet not opening shows the click reached the card's button and not the add
        // button.
        rule.onNodeWithText("Save New Credential").assertDoesNotExist()
    }

    @Test
    fun goingToTheBackgroundLocksTheVault() {
        unlock()
        // Dropping to CREATED and back to RESUMED stands for leaving the app and returning.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForText("Vault Locked")
        // No prompt may be left pending, so the vault does not ask for authentication again on its
        // own.
        assertFalse(ShadowBiometricPrompt.isShowing)
    }
}
