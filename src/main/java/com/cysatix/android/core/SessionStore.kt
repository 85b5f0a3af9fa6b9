/*
 * Persists the signed-in session and onboarding-completed flags in the Preferences DataStore
 * reached through context.dataStore. The session is stored as one Gson JSON string and read back
 * through sessionFlow, which yields null when the key is absent or the JSON fails to parse.
 * Onboarding flags are booleans keyed by a prefix plus the user id, and each per-user save also
 * overwrites a global flag that per-user reads fall back to.
 */
package com.cysatix.android.core

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SessionStore(private val context: Context) {
    private val gson = Gson()

    companion object {
        private val SESSION_KEY = stringPreferencesKey("auth_session_json")
        private const val ONBOARDING_PREFIX = "cysatix.onboarding.completed."
        private val GLOBAL_ONBOARDING_KEY = booleanPreferencesKey("cysatix.onboarding.completed.global")
    }

    val sessionFlow: Flow<AuthSession?> = context.dataStore.data.map { preferences ->
        val json = preferences[SESSION_KEY] ?: return@map null
        // Any parse exception, such as one from malformed stored JSON, maps to null, so the flow
        // emits no session instead of failing.
        try {
            gson.fromJson(json, AuthSession::class.java)
        } catch (e: Exception) {
            null
        }
    }

    suspend fun saveSession(session: AuthSession) {
        val json = gson.toJson(session)
        context.dataStore.edit { preferences ->
            preferences[SESSION_KEY] = json
        }
    }

    suspend fun clearSession() {
        context.dataStore.edit { preferences ->
            preferences.remove(SESSION_KEY)
        }
    }

    /**
     * Emits null only when neither the per-user key nor the global key has ever been written.
     */
    fun getOnboardingCompletedFlow(userId: String): Flow<Boolean?> {
        return context.dataStore.data.map { preferences ->
            val userKey = booleanPreferencesKey(ONBOARDING_PREFIX + userId)
            // Fall back to the global flag when no per-user value is stored
            if (preferences.contains(userKey)) {
                preferences[userKey]
            } else {
                preferences[GLOBAL_ONBOARDING_KEY]
            }
        }
    }

    fun getGlobalOnboardingCompletedFlow(): Flow<Boolean?> {
        return context.dataStore.data.map { preferences ->
            preferences[GLOBAL_ONBOARDING_KEY]
        }
    }

    suspend fun saveOnboardingCompleted(userId: String, completed: Boolean) {
        val userKey = booleanPreferencesKey(ONBOARDING_PREFIX + userId)
        context.dataStore.edit { preferences ->
            preferences[userKey] = completed
            // Because the global key is overwritten here too, a user id with no key of its own
            // inherits the value last saved for any user.
            preferences[GLOBAL_ONBOARDING_KEY] = completed
        }
    }
}
