/*
 * Drives the settings screen through MainActivity and checks each change where it lands. Theme
 * colours are read from rendered pixels and the grid column count from the spacing of two launcher
 * labels. Registration is checked in saved preferences, and a manual website sync by the labels
 * back on the launcher. Only the chain from mainActivityRule is a JUnit rule; the compose rule it
 * returns is what the tests drive, and AppStateRule's context lets them read preferences and the
 * database directly. Native graphics mode makes the window draw real pixels for windowBitmap, and
 * steps that depend on coroutines or the server poll with waitFor instead of checking once.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.data.local.AppDatabase
import com.example.data.local.PreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Jobs S1, S2, S5 and S6 through MainActivity, against the admin server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    /**
     * AppStateRule is not a rule here itself; it is handed to mainActivityRule, whose chain is the
     * only rule JUnit runs.
     */
    private val app = AppStateRule()
    private val rules = mainActivityRule(app)

    @get:Rule
    val chain = rules.first
    private val rule = rules.second

    private fun openSettings() {
        rule.waitForText("Mail")
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.waitForText("Appearance")
    }

    /**
     * The decor view must already be laid out, since Bitmap.createBitmap throws on a zero width or
     * height.
     */
    private fun windowBitmap(): Bitmap {
        val view = rule.activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /**
     * Reads the pixel two in from the right edge at half height, taken as the window's background
     * colour.
     */
    private fun backgroundPixel(): Int = windowBitmap().let { it.getPixel(it.width - 2, it.height / 2) }

    /**
     * Mail and Calendar sit in neighbouring cells, so the gap between their left edges is one cell
     * width.
     */
    private fun cellWidth(): Float {
        val mail = rule.onNodeWithText("Mail").fetchSemanticsNode().boundsInRoot
        val calendar = rule.onNodeWithText("Calendar").fetchSemanticsNode().boundsInRoot
        return calendar.left - mail.left
    }

    @Test
    fun choosingDarkChangesTheAppsColours() {
        openSettings()
        rule.onNodeWithText("Light").performClick()
        // Light is chosen first so the test starts from a known theme; toInt turns the Long hex
        // literal into the negative Int that getPixel returns.
        rule.waitFor { backgroundPixel() == 0xFFF8FAFC.toInt() }
        rule.onNodeWithText("Dark").performClick()
        rule.waitFor { backgroundPixel() == 0xFF090D16.toInt() }
    }

    @Test
    fun aGridColumnChangeShowsOnTheLauncher() {
        rule.waitForText("Calendar")
        val fourColumns = cellWidth()
        openSettings()
        rule.onNodeWithText("6").performClick()
        // Waits until the new column count is saved in preferences, not only shown on screen.
        rule.waitFor { runBlocking { PreferencesManager(app.context).preferencesFlow.first().gridColumns } == 6 }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Calendar")
        // Cells shrink by four sixths, so a 90-pixel cell should become 60, within one pixel.
        assertEquals(fourColumns * 4 / 6, cellWidth(), 1f)
    }

    @Test
    fun registeringWithAPhoneNumberSavesItAndTheDeviceId() {
        openSettings()
        rule.onNodeWithText("Register Device").performScrollTo().performClick()
        rule.onNodeWithText("Phone number").performTextInput("+15550123")
        rule.onNodeWithText("Register").performClick()
        // A substring match is used because the status line holds more than the number.
        rule.waitForText("Registered: +15550123", substring = true)
        val prefs = runBlocking { PreferencesManager(app.context).preferencesFlow.first() }
        assertEquals("+15550123", prefs.phoneNumber)
        // Only the prefix is checked because the rest of the id is generated.
        assertTrue(prefs.deviceId.startsWith("os-android-"))
    }

    @Test
    fun anUnreachableServerShowsTheFailureAndKeepsTheDialogOpen() {
        openSettings()
        rule.onNodeWithText("Register Device").performScrollTo().performClick()
        rule.onNodeWithText("Phone number").performTextInput("+15550123")
        // The click starts the request, so the address must stay unreachable until the failure
        // toast appears.
        withServerUrl("http://127.0.0.1:9/") {
            rule.onNodeWithText("Register").performClick()
            rule.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Registration:") == true }
        }
        // The phone field still existing shows the dialog stayed open after the failure.
        rule.onNodeWithText("Phone number").assertExists()
        assertFalse(runBlocking { PreferencesManager(app.context).preferencesFlow.first() }.isRegisteredOnServer)
    }

    @Test
    fun syncNowBringsTheServedWebsitesOntoTheLauncher() {
        rule.waitForText("Mail")
        // Emptying the websites table directly makes Mail disappear, so its return can only come
        // from the sync.
        runBlocking { AppDatabase.getInstance(app.context).websiteDao().clearAll() }
        rule.waitForNoText("Mail")
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithText("Sync Websites Now").performScrollTo().performClick()
        // The count in the toast ties this test to the three entries the server serves.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Synced 3 websites from Admin Dashboard." }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Mail")
    }
}
