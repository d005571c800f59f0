/*
 * Tests the launcher through MainActivity after AppStateRule's reset, waiting for text that
 * appears once the admin server sync has stored Mail, Docs and Calendar. Writes the test makes
 * through the repository show up on screen through the flows the launcher collects. FirstRunTest,
 * in the same file, leaves the first-run flag unset to check the welcome dialog.
 */
package com.example

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.model.Folder
import com.example.data.repository.OneSpaceRepository
import com.example.ui.launcher.LauncherViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs L1 to L5 through MainActivity, with the websites synced from the admin server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LauncherScreenTest {
    private val app = AppStateRule()
    private val rules = mainActivityRule(app)

    @get:Rule
    val chain = rules.first
    private val rule = rules.second

    /**
     * A getter, so each use builds a new repository over the same database.
     */
    private val repository get() = OneSpaceRepository(app.context)

    @Test
    fun aSyncedShortcutAndAFolderAppearOnTheHomeGrid() {
        rule.waitForText("Mail")
        // A folder created after launch appears with no UI action.
        runBlocking { repository.createFolder("Work") }
        rule.waitForText("Work")
        rule.onNodeWithText("Calendar").assertExists()
    }

    @Test
    fun searchFindsAShortcutByPartOfItsUrl() {
        rule.waitForText("Mail")
        // docs.example matches Docs only by its URL, and Mail disappearing shows that the filter
        // was applied.
        rule.onNodeWithTag("launcher_search").performTextInput("docs.example")
        rule.waitForNoText("Mail")
        rule.onNodeWithText("Docs").assertExists()
    }

    @Test
    fun openingAFolderShowsItsShortcuts() {
        rule.waitForText("Mail")
        runBlocking {
            val repository = repository
            val folderId = repository.createFolder("Work")
            // Id 1 is taken to be Mail, the first synced shortcut. Once moved, it leaves the home
            // grid and shows only inside Work.
            repository.moveShortcutToFolder(repository.getShortcutById(1)!!.id, folderId)
        }
        rule.waitForNoText("Mail")
        rule.waitForText("Work")
        rule.onNodeWithText("Work").performClick()
        rule.waitForText("Mail")
        rule.onNodeWithText("Close").performClick()
        rule.waitForNoText("Mail")
    }

    @Test
    fun aClosedFolderNoLongerFillsTheFolderContents() {
        rule.waitForText("Mail")
        val folderId = runBlocking { repository.createFolder("Work").also { repository.moveShortcutToFolder(1, it) } }
        val viewModel = ViewModelProvider(rule.activity)[LauncherViewModel::class.java]
        // This view model's first sync puts Mail back on the home grid.
        rule.waitFor { runBlocking { repository.getShortcutById(1)!!.folderId == null } }
        // Moved back after that sync, so the folder holds Mail when it is opened.
        runBlocking { repository.moveShortcutToFolder(1, folderId) }
        rule.runOnUiThread { viewModel.openFolder(Folder(id = folderId, name = "Work")) }
        rule.waitFor { viewModel.folderContents.value.isNotEmpty() }
        rule.runOnUiThread { viewModel.closeFolder() }
        // After closeFolder, a later change to the folder must not refill folderContents. About 2
        // s of idle lets any pending emission arrive before the check.
        runBlocking { repository.moveShortcutToFolder(2, folderId) }
        repeat(20) { rule.waitForIdle(); Thread.sleep(100) }
        assertEquals(emptyList<Any>(), viewModel.folderContents.value)
    }

    @Test
    fun aToggledFavoriteAppearsInTheFavoritesRow() {
        rule.waitForText("Mail")
        // A long press opens the shortcut menu that has the favorite toggle.
        rule.onNodeWithText("Mail").performTouchInput { longClick() }
        rule.onNodeWithText("Add to Favorites").performClick()
        rule.waitForText("Favorites")
        // Two Mail nodes: one on the grid and one in the Favorites row.
        assertEquals(2, rule.onAllNodesWithText("Mail").fetchSemanticsNodes().size)
    }

    @Test
    fun tappingAShortcutOpensTheBrowserOnItsUrl() {
        rule.waitForText("Calendar")
        rule.onNodeWithText("Calendar").performClick()
        // The browser shows the shortcut's URL as text.
        rule.waitForText("https://calendar.example.com")
    }
}

/** Job L6: the first-run dialog shows until it is dismissed, and not on the next start. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * firstRun leaves the first-run flag unset, so the welcome dialog shows.
     */
    private val app = AppStateRule(firstRun = true)
    private val rules = mainActivityRule(app)

    @get:Rule
    val chain = rules.first
    private val rule = rules.second

    @Test
    fun theFirstRunDialogShowsOnceAndNotAfterItIsDismissed() {
        rule.waitForText("Welcome to One Space")
        rule.onNodeWithText("Get Started").performClick()
        rule.waitForNoText("Welcome to One Space")
        // Recreating the activity keeps the stored flag, so the dialog stays away once Mail
        // appears.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Mail")
        rule.onNodeWithText("Welcome to One Space").assertDoesNotExist()
    }
}
