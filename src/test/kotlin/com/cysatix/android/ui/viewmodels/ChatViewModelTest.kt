/*
 * Runs ChatViewModel inside a real AppViewModel built on the fixture, pumping Robolectric's main
 * looper by hand, and checks the ChatSendRequest bodies the server receives. chatFor stores a
 * session with the chosen plan and a canned two-event stream. It waits until bootstrapping ends
 * before handing out the chat model.
 */
package com.cysatix.android.ui.viewmodels

import android.os.Looper
import com.cysatix.android.core.ChatThread
import com.cysatix.android.core.UserMetadata
import com.cysatix.android.data.ChatSendRequest
import com.cysatix.android.data.ServiceFixture
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val fx = ServiceFixture()

    @After
    fun tearDown() = fx.server.shutdown()

    private fun chatFor(plan: String): ChatViewModel {
        val session = fx.session().let { it.copy(user = it.user.copy(metadata = UserMetadata(plan = plan))) }
        runBlocking { fx.store.saveSession(session) }
        fx.routes["/api/chat"] = fx.json("data: {\"text\":\"Noted.\"}\n\ndata: {\"done\":true,\"chatId\":\"t1\"}\n\n")
        val app = AppViewModel(fx.config, fx.store, fx.auth, fx.rohy)
        awaitUntil { !app.isBootstrapping.value }
        return app.chatViewModel
    }

    /**
     * Polls the condition and runs queued main-looper work between checks. The short sleep lets
     * background network calls finish, and the check gives up after ten seconds.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Only chat posts are kept, and each body is decoded back into ChatSendRequest with Gson.
     */
    private fun sentRequests(): List<ChatSendRequest> = fx.requests()
        .filter { it.path == "/api/chat" }
        .map { Gson().fromJson(it.body.readUtf8(), ChatSendRequest::class.java) }

    @Test
    fun selectThreadRestoresItsModeDropsThePersonaAndSendsWithinThePlanCap() {
        val chat = chatFor("free")
        // Nine history messages, m1 to m9: odd ones from the user, even ones from the assistant.
        fx.routes["/rest/v1/chat_messages"] = fx.json(
            (1..9).joinToString(",", "[", "]") { """{"role":"${if (it % 2 == 1) "user" else "assistant"}","content":"m$it"}""" }
        )
        chat.setSelectedPersonaID("persona-1")
        // Selecting a thread is expected to take on its mode and clear the persona picked before
        // it.
        chat.selectThread(ChatThread("t1", "Old talk", "friend", "2026-12-01", "2026-12-02"))
        awaitUntil { chat.messages.value.size == 9 }
        assertEquals("friend", chat.selectedMode.value)
        assertNull(chat.selectedPersonaID.value)

        // Blank input is not sent; single() below fails if it was. The next input is sent trimmed.
        chat.setInput("   ")
        chat.send()
        chat.setInput("  next  ")
        chat.send()
        awaitUntil { !chat.isSending.value }
        assertEquals(listOf("m9", "next", "Noted."), chat.messages.value.takeLast(3).map { it.content })

        // The context is seven history messages, m3 to m9, plus the new message, making eight in
        // all.
        val request = sentRequests().single()
        // The free plan sends at most 8 context messages and no companion mode.
        assertEquals((3..9).map { "m$it" } + "next", request.messages.map { it.content })
        assertEquals("t1", request.chatId)
        assertEquals("friend", request.mode)
        // Friend mode is kept, but the free plan sends conversationMode false.
        assertEquals(false, request.conversationMode)
        assertNull(request.customPersonaId)
    }

    @Test
    fun aPersonaSendsCustomModeAndFriendModeUsesCompanionModeWhereThePlanAllows() {
        val chat = chatFor("performance")
        chat.setSelectedMode("friend")
        chat.setInput("hello")
        chat.send()
        awaitUntil { !chat.isSending.value }
        chat.setSelectedPersonaID("persona-7")
        chat.setInput("and you?")
        chat.send()
        awaitUntil { !chat.isSending.value }

        val (friend, persona) = sentRequests()
        assertEquals(true, friend.conversationMode)
        // The first send starts a new thread, and the next send reuses the chatId t1 from the
        // stream's done payload.
        assertNull(friend.chatId)
        assertEquals("t1", persona.chatId)
        assertEquals("custom", persona.mode)
        assertEquals("persona-7", persona.customPersonaId)
    }
}
