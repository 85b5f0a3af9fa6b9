/*
 * Exercises the Chat and Twin tabs. Each test seeds an account, opens a tab, sends text through
 * the single text field, and waits for replies from Backend.stub. The chat threads stored in that
 * backend account are then checked for mode and message count. Backend.stub.failures maps an API
 * path to an HTTP status to force an error reply. The email field is set by whichever setup runs
 * first and is read later to look the account up.
 */
package com.cysatix.android

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.cysatix.android.data.ChatMessagePayload
import com.cysatix.android.data.ChatSendRequest
import com.cysatix.android.ui.viewmodels.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Every test that reads this sets it during setup first; reading a lateinit property before
     * that throws.
     */
    private lateinit var email: String

    /**
     * Seeds a named account and prepares the app with it, opens the given tab, and waits for a
     * title on it. It returns the scenario so callers can reach the activity.
     */
    private fun open(tab: String, title: String): ActivityScenario<MainActivity> {
        email = newAccount("Ada Lovelace")
        prepareApp(email)
        val scenario = compose.launchOnTab(tab)
        compose.waitForText(title)
        return scenario
    }

    /** Waits for both texts, then checks that the first is laid out before the second. */
    private fun assertShownBefore(first: String, second: String) {
        compose.waitForText(first)
        compose.waitForText(second)
        val texts = compose.screenTexts()
        // indexOf finds the first match and gives -1 when a text is missing. Waiting for both
        // texts first keeps -1 out of the comparison.
        assertTrue(texts.indexOf(first) < texts.indexOf(second))
    }

    private fun send(text: String) {
        // This assumes the input is the only editable node; onNode fails if more than one matches.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.tap("Send")
    }

    @Test
    fun aModeChipShapesTheStreamedReplyAndTheThreadIsKept() {
        open("Chat", "Conversation mode")
        // Send is disabled while the input is empty.
        compose.onNodeWithText("Send").assertIsNotEnabled()
        compose.tap("Therapist")
        send("I feel stuck at work")
        compose.waitForText("I feel stuck at work")
        compose.waitForText("Rohy (therapist mode) here.", substring = true)
        send("What next")
        // After the first exchange the thread holds two messages, the first question and its
        // reply, so the second reply reports 2 earlier messages.
        compose.waitForText("I read it together with 2 earlier messages", substring = true)
        val chat = Backend.stub.account(email)!!.chats.single()
        assertEquals("therapist", chat.mode)
        // Two sends make four messages, each user message plus its reply, all kept in one thread
        // under the chosen mode.
        assertEquals(4, chat.messages.size)
    }

    @Test
    fun thePersonaPickerListsOwnedBeforeCommunityAndSendsThePersona() {
        // The owned persona is added to the backend account before launch, so it is there when the
        // picker loads.
        Backend.stub.account(newAccount("Ada Lovelace").also { email = it })!!.addPersona("My Guide", "Gentle and direct")
        prepareApp(email)
        compose.launchOnTab("Chat")
        compose.tap("Choose persona or custom AI")
        assertShownBefore("My Guide", "Stoic Mentor")
        compose.tap("Stoic Mentor")
        // Choosing a persona closes the picker.
        compose.waitForNoText("Choose persona or custom AI")
        send("How do I stay steady?")
        compose.waitForText("Stoic Mentor here.", substring = true)
        // A persona chat is stored with mode custom, not under the persona's name.
        assertEquals("custom", Backend.stub.account(email)!!.chats.single().mode)
    }

    @Test
    fun aServerErrorShowsAndTheMessageStays() {
        open("Chat", "Conversation mode")
        // This is set after the screen has loaded, so only the send gets the 500.
        Backend.stub.failures["/api/chat"] = 500
        send("Are you there?")
        compose.waitForText("Stand-in failure 500")
        // The user's message stays in the thread after the error.
        compose.onNodeWithText("Are you there?").assertExists()
    }

    @Test
    fun historyOpensAThreadWithItsMessagesAndMode() {
        email = newAccount("Ada Lovelace")
        prepareApp(email)
        val service = appServices()
        // Two chats are created through the app's own service before launch, teacher first. The
        // history list should therefore show the later academic one above it.
        runBlocking {
            listOf("teacher" to "Explain tides", "academic" to "Cite my sources").forEach { (mode, text) ->
                service.sendChat(ChatSendRequest(messages = listOf(ChatMessagePayload("user", text)), mode = mode)) {}
            }
        }
        val scenario = compose.launchOnTab("Chat")
        compose.onNodeWithContentDescription("History").performClick()
        compose.waitForText("Chat history")
        assertShownBefore("Cite my sources", "Explain tides")
        compose.tap("Explain tides")
        compose.waitForNoText("Chat history")
        compose.waitForText("Rohy (teacher mode) here.", substring = true)
        compose.onNodeWithText("Explain tides").assertExists()
        // Opening a thread also restores its mode in the activity's AppViewModel.
        scenario.onActivity {
            assertEquals("teacher", ViewModelProvider(it)[AppViewModel::class.java].chatViewModel.selectedMode.value)
        }
    }

    @Test
    fun theTwinAnswersAQuestionAndShowsErrors() {
        open("Twin", "Your Personality Twin")
        // Ask stays disabled until the question field has text.
        compose.onNodeWithText("Ask").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("How do I decide?")
        compose.onNodeWithText("Ask").assertIsEnabled()
        compose.tap("Ask")
        compose.waitForText("I can't answer \"How do I decide?\"", substring = true)
        compose.onNodeWithText("How do I decide?").assertExists()

        // Failures are keyed by path, so from here only the Twin endpoint fails.
        Backend.stub.failures["/api/personality-twin/chat"] = 502
        compose.onNode(hasSetTextAction()).performTextInput("And now?")
        compose.tap("Ask")
        compose.waitForText("Stand-in failure 502")
    }
}
