/*
 * Drives AuthService against the fixture's mock server. It covers restoring a stored session,
 * refreshing an expired one through the token endpoint, and turning failed sign-in responses into
 * APIError values. After each restore, the stored session and sessionState are expected to agree,
 * and the server's request count shows whether the network was used at all.
 */
package com.cysatix.android.data

import com.cysatix.android.core.APIError
import com.cysatix.android.core.SignUpForm
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthServiceTest {
    private val fx = ServiceFixture()
    private val tokenPath = "/auth/v1/token"
    /**
     * The refresh answer: an expires_in of 3600 gives an unexpired session, and the name in
     * user_metadata supplies firstName.
     */
    private val newSession = """{"access_token":"access-2","refresh_token":"refresh-2","expires_in":3600,
        "user":{"id":"user-1","email":"ada@example.com","user_metadata":{"name":"Ada","plan":"pro"}}}"""

    @After
    fun tearDown() = fx.server.shutdown()

    @Test
    fun restoreSessionKeepsAValidSessionWithoutARequest() = runBlocking {
        val stored = fx.session()
        fx.store.saveSession(stored)
        assertEquals(stored, fx.auth.restoreSession())
        assertEquals(stored, fx.auth.sessionState.value)
        assertEquals(0, fx.server.requestCount)
    }

    @Test
    fun restoreSessionRefreshesAnExpiredSessionAndStoresTheNewOne() = runBlocking {
        fx.store.saveSession(fx.session(expiry = System.currentTimeMillis() - 1))
        fx.routes[tokenPath] = fx.json(newSession)
        val restored = fx.auth.restoreSession()!!
        assertEquals("access-2", restored.accessToken)
        assertTrue(!restored.isExpired)
        assertEquals("Ada", restored.user.firstName)
        assertEquals(restored, fx.store.sessionFlow.first())
        val request = fx.requests().single()
        // The refresh sends grant_type=refresh_token in the query and only the old refresh token
        // as the JSON body.
        assertEquals("refresh_token", request.requestUrl!!.queryParameter("grant_type"))
        assertEquals("""{"refresh_token":"refresh-1"}""", request.body.readUtf8())
    }

    @Test
    fun restoreSessionWipesTheStoredSessionWhenTheRefreshFails() = runBlocking {
        fx.store.saveSession(fx.session(expiry = System.currentTimeMillis() - 1))
        fx.routes[tokenPath] = fx.json("""{"msg":"Invalid Refresh Token"}""", 400)
        assertNull(fx.auth.restoreSession())
        assertNull(fx.store.sessionFlow.first())
        assertNull(fx.auth.sessionState.value)
        // assertThrows takes a plain lambda, so the suspend call gets its own runBlocking. With no
        // session left, validSession fails as Unauthorized.
        assertThrows(APIError.Unauthorized::class.java) { runBlocking { fx.auth.validSession() } }
        // Makes the test method return Unit; otherwise assertThrows, which returns a value, would
        // be the last expression, and JUnit 4 rejects test methods that return one.
        Unit
    }

    @Test
    fun statusCodesBecomeAPIErrors() = runBlocking {
        // Points the token route at the given answer and returns what signIn threw. The !! fails
        // the test if the call succeeded.
        suspend fun signInError(code: Int, body: String): Throwable {
            fx.routes[tokenPath] = fx.json(body, code)
            return runCatching { fx.auth.signIn(" ada@example.com ", "pw") }.exceptionOrNull()!!
        }
        assertSame(APIError.Unauthorized, signInError(401, """{"msg":"nope"}"""))
        // The error text comes from msg ahead of error_description, from error ahead of message,
        // and from error_description when it stands alone.
        assertEquals("Invalid login credentials", signInError(400, """{"msg":"Invalid login credentials","error_description":"d"}""").message)
        assertEquals("Email taken", signInError(422, """{"error":"Email taken","message":"m"}""").message)
        assertEquals("d", signInError(400, """{"error_description":"d"}""").message)
        // An empty or non-JSON body falls back to a CustomMessage built from the status code.
        val noBody = signInError(503, "")
        assertTrue(noBody is APIError.CustomMessage)
        assertEquals("HTTP Error 503", noBody.message)
        assertEquals("HTTP Error 500", signInError(500, "<html>oops</html>").message)
        // A connection lost while the body is read fails the call instead of leaving it waiting.
        fx.routes[tokenPath] = fx.json(newSession).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        // The timeout turns a hang into a failed test rather than a stuck run.
        assertTrue(withTimeout(5_000) { runCatching { fx.auth.signIn("ada@example.com", "pw") } }.exceptionOrNull() is APIError.TransportError)
        // Sign-up ignores the body, so an empty success is fine.
        fx.routes["/api/auth/signup"] = fx.json("")
        fx.auth.signUp(SignUpForm("Ada", "ada@example.com", "pw", true))
    }
}
