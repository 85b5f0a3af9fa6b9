/*
 * Drives the log-in and sign-up screens end to end under Robolectric against Backend.stub.
 * Accounts are seeded with newAccount before each flow and inspected afterwards. Each test starts
 * from openLogIn, so the app opens on the log-in screen with no account signed in. The tests then
 * type, tap and wait for texts, and check what was saved both on the device and in the backend
 * account.
 */
package com.cysatix.android

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cysatix.android.core.OnboardingState
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Calls prepareApp with no account, launches, and waits for the log-in heading, so every test
     * types into a screen that is already shown.
     */
    private fun openLogIn() {
        prepareApp()
        launchApp()
        compose.waitForText("Welcome back")
    }

    @Test
    fun logInNeedsBothFieldsThenSavesTheSessionAndLoadsTheDashboard() {
        val email = newAccount("Ada Lovelace")
        // Marking the tour done in the backend first makes a successful log-in land on the
        // dashboard rather than on tour step 1.
        Backend.stub.account(email)!!.onboarding = OnboardingState(hasCompletedTour = true)
        openLogIn()
        compose.type("Email", email)
        // With only the email filled in, Continue stays disabled; it needs both fields.
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.type("Password", PASSWORD)
        compose.tap("Continue")
        compose.waitForText("Welcome back, Ada")
        compose.waitForText("Monthly words: 0 / 3000")
        assertEquals(email, storedSession()!!.user.email)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val email = newAccount()
        openLogIn()
        compose.type("Email", email)
        compose.type("Password", "not the password")
        compose.tap("Continue")
        compose.waitForText("Invalid login credentials")
        // The heading is still present, which proves a rejected log-in stays on this screen.
        compose.onNodeWithText("Welcome back").assertExists()
    }

    @Test
    fun signUpNeedsTheTermsThenLogInReachesTheTour() {
        // A random address means no account exists for it yet, unlike newAccount, which seeds one.
        val email = "new-${UUID.randomUUID()}@example.com"
        openLogIn()
        compose.tap("Sign Up")
        compose.waitForText("Create your account")
        compose.type("Name", "Ada Lovelace")
        compose.type("Email", email)
        compose.type("Password", PASSWORD)
        // Create account stays disabled until the only toggleable node, the terms toggle, is
        // switched on.
        compose.onNodeWithText("Create account").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.tap("Create account")
        compose.waitForText("Account created. Check your email to verify your account, then sign in.")
        assertEquals("free", Backend.stub.account(email)!!.plan)

        // Continue is tapped without retyping, so this relies on the sign-up email and password
        // still being filled in. The fresh account has not done the tour, hence Step 1.
        compose.tap("Log In")
        compose.tap("Continue")
        compose.waitForText("Step 1 of 4")
    }

    @Test
    fun signUpWithATakenEmailShowsTheServersMessage() {
        val email = newAccount()
        openLogIn()
        compose.tap("Sign Up")
        compose.type("Name", "Someone Else")
        compose.type("Email", email)
        compose.type("Password", PASSWORD)
        compose.onNode(isToggleable()).performClick()
        compose.tap("Create account")
        compose.waitForText("An account with this email already exists.")
    }

    @Test
    fun resendVerificationConfirms() {
        val email = newAccount()
        openLogIn()
        compose.type("Email", email)
        compose.tap("Resend verification email")
        compose.waitForText("Verification email sent.")
    }
}
