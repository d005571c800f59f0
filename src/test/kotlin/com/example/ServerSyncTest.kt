/*
 * Checks the repository's server calls against a running admin server. Registration stores the
 * phone number and device id only when it succeeds. A website sync replaces the whole shortcut
 * list with the served one but keeps favourites. A pushed layout of shortcuts and folders can be
 * fetched back into fresh app state. Each test builds its repository on AppStateRule's context and
 * reads results back through the preferences and repository flows, and the expected websites come
 * from stubs/websites.json on disk. withServerUrl swaps the onespace.server.url system property
 * for one block and puts the earlier value back even when the block throws.
 */
package com.example

import android.os.Build
import com.example.data.repository.OneSpaceRepository
import com.example.data.local.PreferencesManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs L7, S5, S6 and D4 on the repository side, against the admin server stand-in started as the
 * README says (stubs/with-admin-server.sh, serving stubs/websites.json).
 */
@RunWith(RobolectricTestRunner::class)
class ServerSyncTest {
    @get:Rule
    val app = AppStateRule()

    @Test
    fun registeringSavesThePhoneNumberAndDeviceId() = runBlocking {
        val deviceId = OneSpaceRepository(app.context).registerDeviceOnServer("+15550100").getOrThrow()
        val prefs = PreferencesManager(app.context).preferencesFlow.first()
        assertEquals("+15550100", prefs.phoneNumber)
        assertEquals(deviceId, prefs.deviceId)
        assertTrue(prefs.isRegisteredOnServer)
        // The id must not be the os-android- prefix joined to Build.UNKNOWN, the value Android
        // reports for a build property it does not know, so it has to be built from something
        // else.
        assertNotEquals("os-android-" + Build.UNKNOWN, deviceId)
    }

    @Test
    fun anUnreachableServerFailsTheRegistrationAndSavesNothing() = runBlocking {
        // Port 9 on loopback normally has no listener, so the connection is refused and the call
        // must come back as a failed Result.
        val result = withServerUrl("http://127.0.0.1:9/") {
            OneSpaceRepository(app.context).registerDeviceOnServer("+15550100")
        }
        assertTrue(result.isFailure)
        val prefs = PreferencesManager(app.context).preferencesFlow.first()
        // An empty phone number shows the failed attempt wrote nothing to preferences.
        assertEquals("", prefs.phoneNumber)
        assertFalse(prefs.isRegisteredOnServer)
    }

    @Test
    fun syncMakesTheShortcutsTheServedListAndKeepsFavorites() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        repository.addShortcut("Local only", "local.example.net", iconPath = null)
        val served = JSONArray(File("stubs/websites.json").readText())
        // Sync returns how many websites it saved, which must equal the number of entries in the
        // served file.
        assertEquals(served.length(), repository.syncManagedWebsitesFromServer().getOrThrow())
        // The assertions expect id order to follow the file's order, and the local-only shortcut
        // must be gone for the lists to match exactly.
        val synced = repository.allShortcuts.first().sortedBy { it.id }
        assertEquals((0 until served.length()).map { served.getJSONObject(it).getString("name") }, synced.map { it.name })
        // Served URLs pass through normalizeUrl first, because stored shortcuts hold the
        // normalized form.
        assertEquals(
            (0 until served.length()).map { OneSpaceRepository.normalizeUrl(served.getJSONObject(it).getString("url")) },
            synced.map { it.url }
        )

        // A second sync must keep the first shortcut's id and its favourite flag, leaving it as
        // the only favourite.
        repository.setFavorite(synced.first().id, true)
        repository.syncManagedWebsitesFromServer().getOrThrow()
        assertEquals(listOf(synced.first().id), repository.favorites.first().map { it.id })
    }

    @Test
    fun aPushedLayoutIsFetchedBackIntoAnEmptyDatabase() = runBlocking {
        val repository = OneSpaceRepository(app.context)
        val deviceId = repository.registerDeviceOnServer("+15550101").getOrThrow()
        val folderId = repository.createFolder("Work")
        repository.addShortcut("Mail", "mail.example.com", iconPath = null, folderId = folderId)
        repository.addShortcut("News", "news.example.com", iconPath = null)
        // Timestamps are zeroed so the restored rows are compared on every other field only.
        val shortcuts = repository.allShortcuts.first().map { it.copy(createdAt = 0, updatedAt = 0) }
        val folders = repository.folders.first().map { it.copy(createdAt = 0) }
        repository.pushLayoutToServer().getOrThrow()

        // Runs the rule's setup again, so a new repository fetches the layout into fresh app
        // state.
        app.before()
        val restored = OneSpaceRepository(app.context)
        // Two shortcuts were pushed, Mail and News; the Work folder is not part of the returned
        // count.
        assertEquals(2, restored.fetchLayoutFromServer(deviceId).getOrThrow())
        assertEquals(shortcuts, restored.allShortcuts.first().map { it.copy(createdAt = 0, updatedAt = 0) })
        assertEquals(folders, restored.folders.first().map { it.copy(createdAt = 0) })
    }
}

/** Points OneSpaceApiService at another address for the length of [block]. */
inline fun <T> withServerUrl(url: String, block: () -> T): T {
    // Being inline lets the block make suspend calls when this is used inside a coroutine, as the
    // registration test does.
    val saved = System.getProperty("onespace.server.url")
    System.setProperty("onespace.server.url", url)
    try {
        return block()
    } finally {
        // System.setProperty throws on a null value, so a property that was unset before is
        // cleared instead.
        if (saved == null) System.clearProperty("onespace.server.url") else System.setProperty("onespace.server.url", saved)
    }
}
