package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.example.data.local.AppDatabase
import com.example.stubs.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the host's part of starting the app. It creates and resumes
 * MainActivity, lets the launcher sync with the admin server, and writes a screenshot of what the
 * activity shows to target/onespace-start.png. Not part of the test suite (run with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AndroidKeyStoreStandIn.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dao = AppDatabase.getInstance(activity).websiteDao()
        val looper = shadowOf(Looper.getMainLooper())
        for (step in 0 until 100) {
            looper.idleFor(Duration.ofMillis(100))
            if (runBlocking { dao.getAllShortcutsList() }.isNotEmpty()) break
        }
        looper.idleFor(Duration.ofSeconds(1))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/onespace-start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
