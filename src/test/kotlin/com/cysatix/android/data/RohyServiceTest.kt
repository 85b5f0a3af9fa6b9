/*
 * Tests RohyService against the fixture's mock server with a stored, unexpired session. It covers
 * how responses become APIError values, how the chat stream becomes ChatStreamEvent callbacks, and
 * how the journal, dashboard and theme calls fall back or shape their requests. The helpers run
 * each suspend call in runBlocking and hand back the thrown error. That lets a test check both
 * what was delivered and how the call failed.
 */
package com.cysatix.android.data

import com.cysatix.android.core.APIError
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.JournalCrypto
import com.cysatix.android.core.ThemeColorMode
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.UsageSnapshot
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RohyServiceTest {
    private val fx = ServiceFixture()

    @Before
    fun setUp() = fx.signedIn()

    @After
    fun tearDown() = fx.server.shutdown()

    private fun failure(block: suspend () -> Unit): Throwable =
        runCatching { runBlocking { block() } }.exceptionOrNull()!!

    @Test
    fun statusCodesBecomeAPIErrors() {
        val path = "/api/account/subscription"
        fun fetchWith(code: Int, body: String): Throwable {
            fx.routes[path] = fx.json(body, code)
            return failure { fx.rohy.fetchSubscription() }
        }
        assertSame(APIError.Unauthorized, fetchWith(401, """{"error":"expired"}"""))
        // 401 and 403 both give the single Unauthorized object, even with an empty body.
        assertSame(APIError.Unauthorized, fetchWith(403, ""))
        // Unlike sign-in in AuthService, message wins over error here. The error field is used
        // only when message is absent.
        assertEquals("Plan missing", fetchWith(422, """{"error":"e","message":"Plan missing"}""").message)
        assertEquals("e", fetchWith(409, """{"error":"e"}""").message)
        assertEquals("Request failed with status 500.", fetchWith(500, "<html/>").message)
        // A success with no body is a CustomMessage, while a JSON array where an object is
        // expected is a Decoding error.
        val empty = fetchWith(200, "")
        assertTrue(empty is APIError.CustomMessage)
        assertEquals("The server returned an empty response.", empty.message)
        assertSame(APIError.Decoding, fetchWith(200, "[1,2]"))
        // A connection lost while a body is read fails the call instead of leaving it waiting.
        for (code in listOf(200, 500)) {
            fx.routes[path] = fx.json("""{"error":"e","subscription":{"plan_key":"core"}}""", code)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
            // Both the success body and the error body must fail with an IOException. A timeout
            // would throw a different exception and fail the assertion.
            assertTrue(failure { withTimeout(5_000) { fx.rohy.fetchSubscription() } } is IOException)
        }
    }

    /**
     * Serves body on the chat route and sends one user message in general mode. It returns the
     * events the callback received together with the error, if any, so partial output can still be
     * checked after a failure.
     */
    private fun stream(body: String, code: Int = 200): Pair<List<ChatStreamEvent>, Throwable?> {
        fx.routes["/api/chat"] = fx.json(body, code)
        val events = mutableListOf<ChatStreamEvent>()
        val error = runCatching {
            runBlocking { fx.rohy.sendChat(ChatSendRequest(messages = listOf(ChatMessagePayload("user", "hi")), mode = "general")) { events += it } }
        }.exceptionOrNull()
        return events to error
    }

    @Test
    fun sendChatReadsOnlyDataLinesUntilDone() {
        // The comment line, the event line and the data line that is not JSON produce no events;
        // only text chunks and the done payload do.
        val (events, error) = stream(
            ": comment\n\ndata: {\"text\":\"Hel\"}\n\nevent: ping\ndata: not json\n\n" +
                "data: {\"text\":\"lo\"}\n\ndata: {\"done\":true,\"chatId\":\"chat-9\"}\n\n"
        )
        assertEquals(null, error)
        assertEquals(listOf(ChatStreamEvent.Text("Hel"), ChatStreamEvent.Text("lo"), ChatStreamEvent.Finished("chat-9")), events)
    }

    @Test
    fun sendChatFinishesOnceWithoutAChatId() {
        // A done payload without chatId gives Finished(null), exactly once.
        assertEquals(listOf(ChatStreamEvent.Text("a"), ChatStreamEvent.Finished(null)), stream("data: {\"text\":\"a\"}\n\ndata: {\"done\":true}\n\n").first)
        // A stream that closes without a done payload still finishes.
        assertEquals(listOf(ChatStreamEvent.Text("b"), ChatStreamEvent.Finished(null)), stream("data: {\"text\":\"b\"}\n\n").first)
    }

    @Test
    fun sendChatThrowsTheServersError() {
        // Text sent before an error payload still reaches the callback, and then the error text is
        // thrown as a CustomMessage.
        val (events, error) = stream("data: {\"text\":\"partial\"}\n\ndata: {\"error\":\"Model overloaded\"}\n\n")
        assertEquals(listOf(ChatStreamEvent.Text("partial")), events)
        assertEquals("Model overloaded", (error as APIError.CustomMessage).message)
        // A plain 429 answer takes its message from the JSON body, and an empty 500 falls back to
        // the status code.
        assertEquals("Slow down", stream("""{"message":"Slow down"}""", 429).second!!.message)
        assertEquals("Stream error 500", stream("", 500).second!!.message)
    }

    @Test
    fun fetchJournalsFallsBackToTheTableAndDecryptsOnTheDevice() = runBlocking {
        // Entries are encrypted with the owning user's id, so the signed-in user-1 can decrypt
        // only its own entry; the other gets the placeholder text.
        val mine = JournalCrypto.encrypt("Walked by the river", "user-1")
        val other = JournalCrypto.encrypt("Someone else's entry", "user-2")
        // The mobile endpoint fails, so the service is expected to read the journals table
        // directly and keep the table's order.
        fx.routes["/api/mobile/journals"] = fx.json("""{"error":"down"}""", 500)
        fx.routes["/rest/v1/journals"] = fx.json(
            """[{"id":"j1","title":"River","content":"${mine.encryptedContent}","nonce":"${mine.nonce}","is_encrypted":true,"created_at":"2026-12-01"},
                {"id":"j2","content":"${other.encryptedContent}","nonce":"${other.nonce}","is_encrypted":true,"created_at":"2026-11-30"},
                {"id":"j3","content":"Plain words","is_encrypted":false,"created_at":"2026-11-29"}]"""
        )
        val journals = fx.rohy.fetchJournals(3)
        assertEquals(
            listOf("Walked by the river", "This encrypted journal entry could not be decrypted on this device yet.", "Plain words"),
            journals.map { it.content }
        )
        val table = fx.requests().last()
        // The table request carries the requested count as limit and the stored access token as a
        // bearer header.
        assertEquals("3", table.requestUrl!!.queryParameter("limit"))
        assertEquals("Bearer access-1", table.getHeader("Authorization"))
    }

    @Test
    fun dashboardFallsBackPerSectionButNotForTheSubscription() = runBlocking {
        fx.routes["/api/account/subscription"] =
            fx.json("""{"subscription":{"plan_key":"core","plan_label":"Clarity","status":"active"}}""")
        // Only the subscription is routed. Every other section gets 404 and is replaced by its
        // empty or fallback value.
        val snapshot = fx.rohy.fetchDashboard()
        assertEquals("Clarity", snapshot.subscription.planLabel)
        assertEquals(UsageSnapshot(), snapshot.usage)
        assertTrue(snapshot.mentalHealth.isFallback)
        assertEquals("Your latest wellbeing summary is not available right now.", snapshot.mentalHealth.summary)
        assertEquals(emptyList<Any>(), snapshot.insights)
        assertEquals(emptyList<Any>(), snapshot.recentJournals)

        fx.routes["/api/account/subscription"] = fx.json("""{"error":"Billing unavailable"}""", 502)
        // A failing subscription is not replaced: the dashboard call throws with the server's
        // error text.
        assertEquals("Billing unavailable", failure { fx.rohy.fetchDashboard() }.message)
    }

    @Test
    fun updateThemeSendsOnlyTheGivenFields() = runBlocking {
        fx.routes["/api/account/theme"] = fx.json("""{"currentTheme":"ocean","colorMode":"light"}""")
        val settings = fx.rohy.updateTheme(colorMode = ThemeColorMode.LIGHT)
        assertEquals(ThemeID.OCEAN, settings.currentTheme)
        fx.rohy.updateTheme(theme = ThemeID.CUSTOM, customTheme = CustomTheme())
        // Routes match by path only, so the GET gets the same theme answer as the POSTs.
        // Destructuring checks just the first three requests, expected in the order POST, GET,
        // POST.
        val (post1, get1, post2) = fx.requests()
        assertEquals("POST", post1.method)
        assertEquals("""{"colorMode":"light"}""", post1.body.readUtf8())
        assertEquals("GET", get1.method)
        assertEquals(
            """{"theme":"custom","customTheme":{"primary":"#FF5733","secondary":"#33FF57","accent":"#3357FF","background":"#1A1A2E"}}""",
            post2.body.readUtf8()
        )
    }
}
