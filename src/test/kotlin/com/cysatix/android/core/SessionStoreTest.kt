/*
 * Checks SessionStore against the app's preferences DataStore. Onboarding flags are kept per user,
 * and a global flag that follows the last saved value answers for users who have none. The session
 * is stored as JSON and reads back as null once it cannot be parsed. Each test wipes the shared
 * DataStore first.
 */
package com.cysatix.android.core

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.cysatix.android.appContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val store = SessionStore(appContext)

    @Test
    fun onboardingFlagIsPerUserWithTheLastSavedValueAsFallback() = runBlocking {
        appContext.dataStore.edit { it.clear() }
        // With nothing saved, the flow gives null rather than false.
        assertNull(store.getOnboardingCompletedFlow("ada").first())

        store.saveOnboardingCompleted("ada", true)
        assertEquals(true, store.getOnboardingCompletedFlow("ada").first())
        // A user with no value of their own reads the global flag.
        assertEquals(true, store.getOnboardingCompletedFlow("bob").first())

        // Saving false for a second user also moves the global flag to false. A third user with no
        // value of their own then reads false, while the first user keeps their own true.
        store.saveOnboardingCompleted("bob", false)
        assertEquals(false, store.getOnboardingCompletedFlow("bob").first())
        assertEquals(true, store.getOnboardingCompletedFlow("ada").first())
        assertEquals(false, store.getGlobalOnboardingCompletedFlow().first())
        assertEquals(false, store.getOnboardingCompletedFlow("carol").first())
    }

    @Test
    fun sessionRoundTripsAndUnreadableJsonReadsAsNone() = runBlocking {
        appContext.dataStore.edit { it.clear() }
        val session = AuthSession("a", "r", 42L, AuthenticatedUser("u", "u@example.com", UserMetadata(name = "Ada Byron King")))
        store.saveSession(session)
        assertEquals(session, store.sessionFlow.first())
        assertEquals("Ada", store.sessionFlow.first()!!.user.firstName)
        // Writing malformed text straight under the session's key makes sessionFlow give null
        // instead of throwing.
        appContext.dataStore.edit { it[stringPreferencesKey("auth_session_json")] = "{not json" }
        assertNull(store.sessionFlow.first())
        store.clearSession()
        assertNull(store.sessionFlow.first())
    }
}
