package com.cysatix.android.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences file, used by SessionStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "rohy_session")
