/*
 * Tests OneSpaceRepository directly against the real AppDatabase and PreferencesManager's
 * DataStore, with AppStateRule emptying both before each test. Each test runs in runBlocking and
 * reads flows with first(), which takes the current value instead of waiting for a change.
 */
package com.example

import com.example.data.local.PreferencesManager
import com.example.data.repository.OneSpaceRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs D1, D2, D3 and D6 through OneSpaceRepository(context) over the real AppDatabase. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule
    val app = AppStateRule()

    @Test
    fun shortcutsAreAddedAfterThePageLastUpdatedFavoritedMovedOpenedAndDeleted() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        val mailId = repository.addShortcut("  Mail ", "mail.example.com", iconPath = null)
        val docsId = repository.addShortcut("Docs", "http://docs.example.com", iconPath = null)
        val otherPageId = repository.addShortcut("Other", "other.example.com", iconPath = null, pageIndex = 1)
        val mail = repository.getShortcutById(mailId)!!
        assertEquals("Mail", mail.name)
        assertEquals("https://mail.example.com", mail.url)
        assertEquals(listOf(0, 1, 0), listOf(mailId, docsId, otherPageId).map { repository.getShortcutById(it)!!.position })

        repository.updateShortcut(mail.copy(name = "Webmail"))
        // The favorites flow shows the name from the update made just before.
        repository.setFavorite(mailId, true)
        assertEquals(listOf("Webmail"), repository.favorites.first().map { it.name })

        // Only Docs was opened, so recentlyOpened holds only its id.
        repository.recordShortcutOpen(docsId)
        assertEquals(listOf(docsId), repository.recentlyOpened.first().map { it.id })

        val folderId = repository.createFolder("Work")
        // A shortcut moved into a folder leaves homeShortcuts.
        repository.moveShortcutToFolder(mailId, folderId)
        assertEquals(listOf(mailId), repository.getShortcutsInFolder(folderId).first().map { it.id })
        assertFalse(repository.homeShortcuts.first().any { it.id == mailId })

        // The fallback icon is written to a file. Deleting the shortcut whose customIconPath
        // points to that file removes the file as well.
        val iconPath = repository.generateFallbackIcon("Docs", 0xFF2563EB.toInt())
        val docs = repository.getShortcutById(docsId)!!.copy(customIconPath = iconPath)
        repository.updateShortcut(docs)
        assertTrue(java.io.File(iconPath).exists())
        repository.deleteShortcut(docs)
        assertNull(repository.getShortcutById(docsId))
        assertFalse(java.io.File(iconPath).exists())
    }

    @Test
    fun deletingAFolderReleasesItsShortcutsToHome() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        // The folder name is trimmed, like shortcut names.
        val folderId = repository.createFolder(" Social ", colorHex = "#10B981")
        val shortcutId = repository.addShortcut("Chat", "chat.example.com", iconPath = null, folderId = folderId)
        assertEquals("Social", repository.folders.first().single().name)

        // Deleting a folder keeps its shortcuts and sets their folderId to null, which puts them
        // back on the home grid.
        repository.deleteFolder(folderId)
        assertTrue(repository.folders.first().isEmpty())
        assertNull(repository.getShortcutById(shortcutId)!!.folderId)
        assertEquals(listOf(shortcutId), repository.homeShortcuts.first().map { it.id })
    }

    @Test
    fun backupRestoresTheSameShortcutsAndFoldersIntoAnEmptyDatabase() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        val folderId = repository.createFolder("Work", colorHex = "#EF4444")
        repository.addShortcut("Mail", "mail.example.com", iconPath = null, folderId = folderId)
        val newsId = repository.addShortcut("News", "news.example.com", iconPath = null)
        repository.setFavorite(newsId, true)
        // Timestamps are zeroed on both sides, so the comparison ignores when the rows were
        // written.
        val shortcuts = repository.allShortcuts.first().map { it.copy(createdAt = 0, updatedAt = 0) }
        val folders = repository.folders.first().map { it.copy(createdAt = 0) }
        val backup = repository.exportLauncherBackupJson()

        // before() wipes the database and the preferences mid-test, giving the restore an empty
        // install.
        app.before()
        val restored = OneSpaceRepository(app.context)
        assertTrue(restored.allShortcuts.first().isEmpty())
        // The count of 2 is the two shortcuts; the folder is compared on its own below.
        assertEquals(2, restored.restoreLauncherBackupJson(backup).getOrThrow())
        assertEquals(shortcuts, restored.allShortcuts.first().map { it.copy(createdAt = 0, updatedAt = 0) })
        assertEquals(folders, restored.folders.first().map { it.copy(createdAt = 0) })

        // Input that is not a backup gives a failed Result instead of throwing.
        assertTrue(restored.restoreLauncherBackupJson("not a backup").isFailure)
    }

    @Test
    fun aPreferenceWrittenIsReadBackByANewManager() = runBlocking {
        // Separate managers share the app's DataStore, so a value written by one is read by
        // another. iconSize was never set, so it reads its default MEDIUM.
        PreferencesManager(app.context).setGridColumns(6)
        PreferencesManager(app.context).setThemeMode("DARK")
        val prefs = PreferencesManager(app.context).preferencesFlow.first()
        assertEquals(6, prefs.gridColumns)
        assertEquals("DARK", prefs.themeMode)
        assertEquals("MEDIUM", prefs.iconSize)
    }
}
