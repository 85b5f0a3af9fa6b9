/*
 * Checks where the app starts from its saved session: with none it goes to log-in, and a valid one
 * opens the tabs. An expired session is refreshed, and a failed refresh signs the user out.
 */
package com.cysatix.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.cysatix.android.core.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun withoutSavedSessionTheLogInScreenShows() {
        prepareApp()
        launchApp()
        compose.waitForText("Welcome back")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
    }

    @Test
    fun aValidSavedSessionOpensTheTabs() {
        prepareApp(newAccount("Grace Hopper"))
        launchApp()
        compose.waitForText("Welcome back, Grace")
        compose.onNodeWithText("Twin").assertExists()
    }

    @Test
    fun anExpiredSessionIsRefreshed() {
        val session = prepareApp(newAccount("Grace Hopper"))!!
        // expiry 0 marks the saved session as expired, so it is refreshed at launch; the new
        // access token must differ and must not be expired.
        runBlocking { SessionStore(appContext).saveSession(session.copy(expiry = 0)) }
        launchApp()
        compose.waitForText("Welcome back, Grace")
        val refreshed = storedSession()!!
        assertNotEquals(session.accessToken, refreshed.accessToken)
        assertFalse(refreshed.isExpired)
    }

    @Test
    fun aFailedRefreshSignsOut() {
        val session = prepareApp(newAccount())!!
        // When the refresh fails, the app returns to log-in and the stored session is cleared.
        runBlocking { SessionStore(appContext).saveSession(session.copy(expiry = 0, refreshToken = "revoked")) }
        launchApp()
        compose.waitForText("Welcome back")
        assertNull(storedSession())
    }
}
