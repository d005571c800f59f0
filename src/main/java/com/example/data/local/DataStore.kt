package com.example.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The one preferences file of the app, shared by every PreferencesManager in the process.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "onespace_preferences")
