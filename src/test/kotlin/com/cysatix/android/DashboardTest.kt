/*
 * Checks the dashboard's plan, usage, wellbeing and recent-journal texts for a seeded account
 * whose journals are created through appServices before launch. The second test switches the
 * account to the admin plan and makes the wellbeing endpoint fail, to check the fallback texts.
 */
package com.cysatix.android

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun dashboardShowsPlanSnapshotInsightsAndTheLatestJournals() {
        prepareApp(newAccount("Ada Lovelace"))
        val service = appServices()
        runBlocking {
            (1..7).forEach { service.createJournal("Entry $it", "Calm morning walk number $it", "text") }
        }
        launchApp()
        compose.waitForText("Welcome back, Ada")
        compose.waitForText("Starter")
        compose.onNodeWithText("Active").assertExists()
        compose.onNodeWithText("Monthly words: 35 / 3000").assertExists()
        compose.onNodeWithText("Chat input cap: 5000 characters").assertExists()
        compose.onNodeWithText("85 / 100").assertExists()
        compose.onNodeWithText("Choose a paid subscription to unlock the full daily summary.").assertExists()
        compose.onNodeWithText("5 cards").assertExists()
        compose.onAllNodesWithText("Reflection").assertCountEquals(3)
        compose.onNodeWithText("6 synced").assertExists()
        // Only six entries are listed, and the oldest, Entry 1, is left out.
        compose.onAllNodesWithText("Entry 1").assertCountEquals(0)

        compose.tap("Entry 5")
        compose.waitForText("Journal Entries")
        compose.waitForText("Collapse")
        val texts = compose.screenTexts()
        // The expanded entry is the last Entry title laid out above Collapse, and this checks it
        // is Entry 5.
        assertEquals("Entry 5", texts.subList(0, texts.indexOf("Collapse")).last { it.startsWith("Entry ") })
    }

    @Test
    fun anUnlimitedPlanAndAFailingWellbeingServiceShowTheirTexts() {
        val email = newAccount()
        Backend.stub.account(email)!!.plan = "admin"
        prepareApp(email)
        // The failure is set before launch, so the first dashboard load already fails.
        Backend.stub.failures["/api/mental-health"] = 500
        launchApp()
        compose.waitForText("Your latest wellbeing summary is not available right now.")
        compose.onNodeWithText("50 / 100").assertExists()
        compose.onNodeWithText("Monthly words: 0 / Unlimited").assertExists()
    }
}
