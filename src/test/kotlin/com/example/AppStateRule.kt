package com.example

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.dataStore
import com.example.data.local.PreferencesManager
import com.example.stubs.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Starts each test from a fresh install: the keystore stand-in installed, an empty database and
 * no saved preferences (the app keeps both in process-wide singletons), with the first-run dialog
 * already dismissed unless [firstRun].
 */
class AppStateRule(private val firstRun: Boolean = false) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    public override fun before() {
        AndroidKeyStoreStandIn.install()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        context.deleteDatabase("onespace_database")
        // Opened here, on this test's context, before the app's screens ask for it.
        AppDatabase.getInstance(context)
        runBlocking {
            context.dataStore.edit { it.clear() }
            if (!firstRun) PreferencesManager(context).setFirstRunCompleted(true)
        }
    }
}

/** Waits until a node with this text shows, in any window (dialogs included). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits until no node with this text shows. */
fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/**
 * Waits for a condition that the UI doesn't show, such as a Toast or a saved preference: the main
 * looper and the compose frames run between the checks.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    repeat(100) {
        waitForIdle()
        if (condition()) return
        Thread.sleep(100)
    }
    throw AssertionError("Condition still not satisfied after 10 s")
}

/** The compose rule over MainActivity, started after [app] has reset the app's state. */
fun mainActivityRule(app: AppStateRule): Pair<RuleChain, AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>> {
    val compose = createAndroidComposeRule<MainActivity>()
    return RuleChain.outerRule(app).around(compose) to compose
}
