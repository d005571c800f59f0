package com.example

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.dataStore
import com.example.data.local.PreferencesManager
import com.example.stubs.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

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
        runBlocking {
            context.dataStore.edit { it.clear() }
            if (!firstRun) PreferencesManager(context).setFirstRunCompleted(true)
        }
    }
}
