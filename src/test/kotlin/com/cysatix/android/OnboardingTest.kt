/*
 * Walks the four-step tour for accounts whose tour is not done. It checks that finishing or
 * skipping it is recorded in the backend. After finishing, it also checks the SessionStore for
 * that user. The first test relaunches the app to show the tour is not shown again; the second
 * replays it from the Account tab.
 */
package com.cysatix.android

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.cysatix.android.core.SessionStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theTourStepsForwardAndBackAndIsNotShownAgain() {
        val email = newAccount("Ada Lovelace")
        val userId = prepareApp(email, tourDone = false)!!.user.id
        val firstRun = launchApp()
        compose.waitForText("Step 1 of 4")
        compose.onNodeWithText("Skip for now").assertExists()
        compose.tap("Continue")
        compose.waitForText("Step 2 of 4")
        compose.tap("Back")
        compose.waitForText("Step 1 of 4")
        // From step 1, three taps on Continue reach step 4.
        repeat(3) { compose.tap("Continue") }
        compose.waitForText("Step 4 of 4")
        compose.tap("Start using Rohy AI")
        compose.waitForText("Welcome back, Ada")
        // Waits for the backend flag before the device store is checked.
        compose.waitFor { Backend.stub.account(email)!!.onboarding.hasCompletedTour }
        assertEquals(true, runBlocking { SessionStore(appContext).getOnboardingCompletedFlow(userId).first() })
        // The first activity is closed before the relaunch, so only one is running.
        firstRun.close()

        launchApp()
        compose.waitForText("Welcome back, Ada")
        compose.onAllNodesWithText("Step 1 of 4").assertCountEquals(0)
    }

    @Test
    fun skipEndsTheTourAndAccountReplaysIt() {
        val email = newAccount("Ada Lovelace")
        prepareApp(email, tourDone = false)
        launchApp()
        compose.waitForText("Step 1 of 4")
        compose.tap("Skip for now")
        compose.waitForText("Welcome back, Ada")
        compose.waitFor { Backend.stub.account(email)!!.onboarding.hasCompletedTour }
        compose.openTab("Account")
        compose.tap("Replay onboarding")
        compose.waitForText("Step 1 of 4")
        // Replaying records a replay time and clears the completed flag.
        compose.waitFor { Backend.stub.account(email)!!.onboarding.tourLastReplayedAt != null }
        assertEquals(false, Backend.stub.account(email)!!.onboarding.hasCompletedTour)
    }
}
