/*
 * Runs the Account tab under Robolectric against Backend.stub: most tests register a fresh
 * account, set its stored fields, sign in and open the tab, then check both the screen and the
 * stub's record. The email field ties each test to its account and is set by openAccount or by the
 * test itself.
 */
package com.cysatix.android

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.cysatix.android.core.APIError
import com.cysatix.android.core.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var email: String

    /**
     * The record is edited before prepareApp signs in and the app launches, so the app loads the
     * chosen plan and colour mode; Trust & legal showing marks the tab as loaded.
     */
    private fun openAccount(plan: String = "free", colorMode: String = "dark"): ActivityScenario<MainActivity> {
        email = newAccount("Ada Lovelace")
        // The !! fails the test at once if registration left no record.
        Backend.stub.account(email)!!.let {
            it.plan = plan
            it.colorMode = colorMode
        }
        prepareApp(email)
        val scenario = compose.launchOnTab("Account")
        compose.waitForText("Trust & legal")
        return scenario
    }

    @Test
    fun accountShowsTheUserAndSignOutClearsTheSession() {
        openAccount()
        compose.onNodeWithText(email).assertExists()
        compose.onNodeWithText("Name: Ada Lovelace").assertExists()
        compose.waitForText("Status: Active")
        // The free plan is shown under the name Starter.
        compose.onNodeWithText("Plan: Starter").assertExists()
        compose.tap("Sign out")
        compose.waitForText("Welcome back")
        // Sign-out must also remove the stored session, not only return to the login screen.
        assertNull(storedSession())
    }

    /** The brightness of the screen's top-left corner, 0 (black) to 255 (white). */
    private fun cornerBrightness(scenario: ActivityScenario<MainActivity>): Int {
        // Pixel (4, 4) sits just inside the corner; pure white averages to 255, and (30, 30, 60)
        // to 40.
        val pixel = scenario.screenshot().getPixel(4, 4)
        return (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel)) / 3
    }

    @Test
    fun colourModeIsSavedAndRecoloursTheApp() {
        val scenario = openAccount(colorMode = "light")
        // The stored light mode recolours the whole app once loaded.
        compose.waitFor { cornerBrightness(scenario) > 200 }
        compose.onNodeWithText("Default").assertExists()
        // On this free account the other themes, such as Ocean, are not offered.
        compose.onAllNodesWithText("Ocean").assertCountEquals(0)
        compose.tap("Dark")
        // Waits for the stub to record dark before checking that the screen darkened below 60.
        compose.waitFor { Backend.stub.account(email)!!.colorMode == "dark" }
        compose.waitFor { cornerBrightness(scenario) < 60 }
    }

    @Test
    fun platinumOffersTheCustomThemeEditor() {
        openAccount(plan = "platinum")
        compose.waitForText("Custom")
        compose.onNodeWithText("Ocean").assertExists()
        // The hex fields appear only after Custom is tapped.
        compose.onAllNodesWithText("Primary Hex").assertCountEquals(0)
        compose.tap("Custom")
        compose.waitForText("Background Hex")
        // Replacement swaps any prefilled value for the new hex; scrolling first reaches the field
        // in the scrolling layout.
        compose.onNode(hasSetTextAction() and hasText("Background Hex")).performScrollTo().performTextReplacement("#102030")
        compose.tap("Save custom theme")
        compose.waitFor { Backend.stub.account(email)!!.customTheme?.background == "#102030" }
        assertEquals("custom", Backend.stub.account(email)!!.theme)
    }

    @Test
    fun subscriptionSheetMarksTheCurrentPlanAndSubscribeChangesNothing() {
        openAccount()
        compose.tap("View plans")
        compose.waitForText("Choose your plan")
        compose.onNodeWithText("Current plan").assertIsNotEnabled()
        // Three Subscribe buttons: four tiers minus the current one.
        compose.onAllNodesWithText("Subscribe").assertCountEquals(3)
        // The button's onClick in PlanCardContent is empty, so the sheet and the stored plan stay
        // as they were.
        compose.onAllNodesWithText("Subscribe")[0].performScrollTo().assertIsEnabled().performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Current plan").assertExists()
        assertEquals("free", Backend.stub.account(email)!!.plan)
    }

    private fun openedURL(scenario: ActivityScenario<MainActivity>): String? {
        var url: String? = null
        // nextStartedActivity takes the next recorded start, so each call sees a new one; anything
        // other than a view intent gives null.
        scenario.onActivity { url = shadowOf(it.application).nextStartedActivity?.takeIf { i -> i.action == Intent.ACTION_VIEW }?.dataString }
        return url
    }

    @Test
    fun legalLinksOpenTheConfiguredPages() {
        // With no email prepareApp only clears stored data, so the app opens on the login screen.
        prepareApp()
        val login = launchApp()
        compose.waitForText("Welcome back")
        compose.tap("Privacy Policy")
        assertEquals(AppConfig().privacyURL, openedURL(login))
        compose.tap("Terms of Use (EULA)")
        assertEquals(AppConfig().termsURL, openedURL(login))
        // The login scenario is closed before openAccount launches a second one.
        login.close()

        val account = openAccount()
        compose.tap("Terms of Use (EULA)")
        assertEquals(AppConfig().termsURL, openedURL(account))
    }

    private fun openDeleteDialog() {
        // The tab's own Delete Account button is the first clickable match.
        compose.onAllNodes(hasText("Delete Account") and hasClickAction())[0].performScrollTo().performClick()
        compose.waitForText("Type DELETE to confirm.")
    }

    // At 411dp Robolectric never settles a platform-width dialog that holds a text field (the
    // window is measured at two widths in turn); a 320dp screen measures it once.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun deleteAccountNeedsExactlyDeleteAndSignsOut() {
        openAccount()
        openDeleteDialog()
        // Matching is case-sensitive: lower-case delete must leave the confirm button disabled.
        compose.onNode(hasSetTextAction()).performTextInput("delete")
        // Two matches now: the tab's button and the dialog's confirm, taken as index 1.
        compose.onAllNodes(hasText("Delete Account") and hasClickAction()).fetchSemanticsNodes().let { assertEquals(2, it.size) }
        val confirm = compose.onAllNodes(hasText("Delete Account") and hasClickAction())[1]
        confirm.assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextReplacement("DELETE")
        confirm.assertIsEnabled().performClick()
        compose.waitForText("Welcome back")
        compose.onNodeWithText("Your Rohy AI account has been permanently deleted.").assertExists()
        // Deletion must remove the record from the stub and the stored session.
        assertNull(Backend.stub.account(email))
        assertNull(storedSession())
    }

    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun aFailedDeleteKeepsTheDialogOpenWithTheError() {
        openAccount()
        // Set after openAccount, since prepareApp clears every failure; the stub then answers the
        // delete path with 500.
        Backend.stub.failures["/api/account/delete"] = 500
        openDeleteDialog()
        compose.onNode(hasSetTextAction()).performTextInput("DELETE")
        compose.onAllNodes(hasText("Delete Account") and hasClickAction())[1].performClick()
        // The failure text shows while the dialog stays open with its prompt.
        compose.waitForText("Stand-in failure 500")
        compose.onNodeWithText("Type DELETE to confirm.").assertExists()
    }

    @Test
    fun uploadJournalAssetSendsTheFileOrThrows() {
        email = newAccount()
        prepareApp(email)
        // Calls the service directly with the stored session, without the UI.
        val service = appServices()
        assertTrue(runBlocking { service.uploadJournalAsset("page.txt", "text/plain", "hello".toByteArray()) })
        val upload = Backend.stub.account(email)!!.uploads.single()
        assertEquals("page.txt", upload.fileName)
        assertEquals("hello", String(upload.bytes))
        // A 413 on the upload path makes the call throw APIError.CustomMessage carrying the
        // failure text checked below.
        Backend.stub.failures["/api/upload"] = 413
        val error = assertThrows(APIError.CustomMessage::class.java) {
            runBlocking { service.uploadJournalAsset("big.bin", "application/octet-stream", ByteArray(10)) }
        }
        assertEquals("Stand-in failure 413", error.message)
    }
}
