/*
 * Builds the shared service test setup. It starts a MockWebServer that looks up responses by path,
 * aims both AppConfig base URLs at it, and wires a real SessionStore, AuthService and RohyService
 * over a DataStore that is cleared on construction. Tests fill routes before calling a service and
 * read requests() afterwards.
 */
package com.cysatix.android.data

import androidx.datastore.preferences.core.edit
import com.cysatix.android.appContext
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.AuthSession
import com.cysatix.android.core.AuthenticatedUser
import com.cysatix.android.core.SessionStore
import com.cysatix.android.core.UserMetadata
import com.cysatix.android.core.dataStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A MockWebServer answering by path (anything unrouted gets 404), with the services pointed at it
 * and a cleared session store.
 */
class ServiceFixture {
    /**
     * The dispatcher reads this map at request time, so setting a route again replaces the answer
     * for all later requests.
     */
    val routes = mutableMapOf<String, MockResponse>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // The lookup key is the encoded path without the query, so one route answers every
            // method and query string on that path.
            override fun dispatch(request: RecordedRequest) =
                routes[request.requestUrl!!.encodedPath] ?: MockResponse().setResponseCode(404)
        }
        start()
    }
    val config = server.url("").toString().trimEnd('/').let { AppConfig(apiBaseURL = it, supabaseURL = it) }
    val store = SessionStore(appContext)
    val auth = AuthService(config, store)
    val rohy = RohyService(config, auth)

    init {
        // Runs after the store is built and before any test saves, so each fixture starts from an
        // empty DataStore.
        runBlocking { appContext.dataStore.edit { it.clear() } }
    }

    /**
     * The default expiry is 3,600,000 ms, one hour ahead, so the session counts as unexpired; a
     * past value makes it expired.
     */
    fun session(expiry: Long = System.currentTimeMillis() + 3_600_000, refreshToken: String = "refresh-1") =
        AuthSession("access-1", refreshToken, expiry, AuthenticatedUser("user-1", "ada@example.com", UserMetadata(name = "Ada", plan = "free")))

    fun signedIn() = runBlocking { store.saveSession(session()) }

    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    /** The requests received so far, in order. */
    fun requests(): List<RecordedRequest> = List(server.requestCount) { server.takeRequest() }
}
