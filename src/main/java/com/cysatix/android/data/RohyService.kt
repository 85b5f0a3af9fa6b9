/*
 * Wraps the app's backend API and its Supabase REST tables in suspend functions that return
 * decoded model objects. Each call first obtains a valid session from authService, builds a
 * request carrying the session's bearer token, and sends it through executeRaw, which turns
 * OkHttp's callback into a coroutine result and HTTP errors into APIError values. The execute
 * helper then decodes the body with the shared Gson instance. Chat replies are streamed instead,
 * by a blocking read on the IO dispatcher. Journal text is encrypted with the user's id before
 * upload and decrypted when read from the table fallback.
 */
package com.cysatix.android.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cysatix.android.core.APIError
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.ChatMessage
import com.cysatix.android.core.ChatThread
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.DashboardSnapshot
import com.cysatix.android.core.JournalCrypto
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.core.OnboardingState
import com.cysatix.android.core.Persona
import com.cysatix.android.core.SubscriptionSummary
import com.cysatix.android.core.ThemeColorMode
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.ThemeSettings
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.util.TimeZone
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class RohyService(
    private val config: AppConfig,
    private val authService: AuthService,
    private val okHttpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Shared by every request encoder, the stream parser, execute and parseError.
     */
    internal val gson = Gson()

    /**
     * Returns true only when executeRaw did not throw; executeRaw also rejects a successful but
     * empty body, so this call needs a non-empty response.
     */
    suspend fun syncProfile(): Boolean {
        val request = authorizedRequestBuilder("/api/account/sync-profile", "POST").build()
        executeRaw(request)
        return true
    }

    suspend fun fetchOnboardingState(): OnboardingState {
        val request = authorizedRequestBuilder("/api/account/tour").build()
        val envelope: OnboardingEnvelope = execute(request)
        return envelope.onboarding
    }

    /**
     * The returned state is built locally after the POST succeeds; tourCompletedAt stays null
     * rather than taking a value from the server.
     */
    suspend fun completeOnboarding(): OnboardingState {
        val request = authorizedRequestBuilder("/api/account/tour", "POST").build()
        executeRaw(request)
        return OnboardingState(
            hasCompletedTour = true,
            tourCompletedAt = null
        )
    }

    suspend fun resetOnboarding(): OnboardingState {
        val request = authorizedRequestBuilder("/api/account/tour", "DELETE").build()
        executeRaw(request)
        return OnboardingState.EMPTY
    }

    /**
     * The five fetches start as async children of one scope, so they may overlap. If any of them
     * throws, coroutineScope cancels the rest and rethrows that error from await.
     */
    suspend fun fetchDashboard(): DashboardSnapshot = coroutineScope {
        val subscriptionDef = async { fetchDashboardSubscription() }
        val usageDef = async { fetchDashboardUsage() }
        val mentalHealthDef = async { fetchDashboardMentalHealth() }
        val insightsDef = async { fetchDashboardInsights() }
        val journalsDef = async { fetchDashboardJournals() }

        DashboardSnapshot(
            subscription = subscriptionDef.await(),
            usage = usageDef.await(),
            mentalHealth = mentalHealthDef.await(),
            insights = insightsDef.await(),
            recentJournals = journalsDef.await()
        )
    }

    suspend fun fetchThreads(): List<ChatThread> {
        // The !! throws if supabaseURL does not parse as a URL. The query asks for the 50 most
        // recently updated chats, newest first.
        val url = "${config.supabaseURL}/rest/v1/chats".toHttpUrlOrNull()!!
            .newBuilder()
            .addQueryParameter("select", "id,title,mode,created_at,updated_at")
            .addQueryParameter("order", "updated_at.desc")
            .addQueryParameter("limit", "50")
            .build()
            .toString()

        val request = restRequestBuilder(url).build()
        val type = object : TypeToken<List<ChatThread>>() {}.type
        return execute(request, type)
    }

    suspend fun fetchMessages(chatID: String): List<ChatMessage> {
        // The chat_id filter uses the PostgREST "eq." operator; addQueryParameter encodes chatID,
        // so its characters cannot break the query string.
        val url = "${config.supabaseURL}/rest/v1/chat_messages".toHttpUrlOrNull()!!
            .newBuilder()
            .addQueryParameter("select", "id,role,content,created_at")
            .addQueryParameter("chat_id", "eq.$chatID")
            .addQueryParameter("order", "created_at.asc")
            .build()
            .toString()

        val request = restRequestBuilder(url).build()
        val type = object : TypeToken<List<ChatMessage>>() {}.type
        return execute(request, type)
    }

    suspend fun fetchOwnedPersonas(): List<Persona> {
        val request = authorizedRequestBuilder("/api/personas/list").build()
        val envelope: PersonaEnvelope = execute(request)
        return envelope.personas
    }

    suspend fun fetchCommunityPersonas(): List<Persona> {
        val request = authorizedRequestBuilder("/api/personas/community").build()
        val envelope: PersonaEnvelope = execute(request)
        return envelope.personas
    }

    /**
     * Streams a chat reply, reading the response line by line and handling lines that start with "data: "
     */
    suspend fun sendChat(sendRequest: ChatSendRequest, onEvent: (ChatStreamEvent) -> Unit) = withContext(Dispatchers.IO) {
        // Runs under Dispatchers.IO because execute() below blocks the thread until headers
        // arrive, and readLine blocks for each streamed line.
        val jsonBody = gson.toJson(sendRequest)
        val request = authorizedRequestBuilder("/api/chat", "POST")
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .build()

        val response = okHttpClient.newCall(request).execute()
        // A failed status is turned into an error before any event is emitted, using the server's
        // message when parseError finds one.
        if (!response.isSuccessful) {
            val errBody = response.body?.string().orEmpty()
            val errorMessage = parseError(errBody)
            throw APIError.CustomMessage(errorMessage ?: "Stream error ${response.code}")
        }

        val inputStream = response.body?.byteStream()
        val reader = BufferedReader(InputStreamReader(inputStream))
        var finished = false
        var line: String? = null

        try {
            // Lines without the "data: " prefix, such as blank separators, are skipped.
            while (reader.readLine().also { line = it } != null) {
                val currentLine = line
                if (currentLine == null || !currentLine.startsWith("data: ")) continue
                // Strips the six-character prefix, so "data: {...}" leaves just the JSON object
                // for Gson.
                val payloadData = currentLine.substring("data: ".length)
                // Within one payload the order is text, then Finished, then error, so a payload
                // carrying both text and an error still delivers its text first.
                try {
                    val event = gson.fromJson(payloadData, StreamPayload::class.java)
                    event.text?.let { onEvent(ChatStreamEvent.Text(it)) }
                    if (event.done == true) {
                        finished = true
                        onEvent(ChatStreamEvent.Finished(event.chatID))
                    }
                    event.error?.let { throw APIError.CustomMessage(it) }
                } catch (e: APIError.CustomMessage) {
                    throw e
                } catch (_: Exception) {
                    // Ignore events that cannot be parsed
                }
            }
        } finally {
            // Closes the response on every path, including when a stream error is thrown.
            response.close()
        }

        // Guarantees callers always see exactly one Finished event when the stream ends without an
        // error; it carries null when no done payload arrived.
        if (!finished) {
            onEvent(ChatStreamEvent.Finished(null))
        }
    }

    suspend fun sendTwinChat(messages: List<ChatMessage>): String {
        // Only role and content of each message are sent; other ChatMessage fields are left out.
        val body = mapOf(
            "messages" to messages.map {
                mapOf("role" to it.role, "content" to it.content)
            }
        )
        val jsonBody = gson.toJson(body)
        val request = authorizedRequestBuilder("/api/personality-twin/chat", "POST")
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .build()
        val envelope: TwinEnvelope = execute(request)
        return envelope.text
    }

    /**
     * Tries the mobile journals endpoint first. Any failure there, including Unauthorized or a
     * decoding error, falls through to reading the table directly.
     */
    suspend fun fetchJournals(limit: Int = 20): List<JournalEntry> {
        try {
            val url = "${config.apiBaseURL}/api/mobile/journals".toHttpUrlOrNull()!!
                .newBuilder()
                .addQueryParameter("limit", limit.toString())
                .build()
                .toString()
            val request = authorizedRequestBuilder(url).build()
            return execute<MobileJournalsEnvelope>(request).journals
        } catch (e: CancellationException) {
            // Rethrown so cancelling the coroutine stops the call instead of silently triggering
            // the fallback.
            throw e
        } catch (_: Exception) {
            // Fall back to reading the journals table directly
        }

        val url = "${config.supabaseURL}/rest/v1/journals".toHttpUrlOrNull()!!
            .newBuilder()
            .addQueryParameter("select", "id,title,content,created_at,word_count,source,is_encrypted,nonce")
            .addQueryParameter("order", "created_at.desc")
            .addQueryParameter("limit", limit.toString())
            .build()
            .toString()

        val request = restRequestBuilder(url).build()
        val type = object : TypeToken<List<JournalEntry>>() {}.type
        val rawJournals = execute<List<JournalEntry>>(request, type)
        // The user id is the decryption key input, matching what createJournal and updateJournal
        // pass to JournalCrypto.encrypt.
        val userID = authService.validSession().user.id

        // Only entries flagged encrypted with a non-empty nonce are decrypted; others pass through
        // unchanged. A failed decryption replaces that entry's content with a notice, so one
        // unreadable entry does not fail the whole list.
        return rawJournals.map { entry ->
            if (entry.isEncrypted == true && !entry.nonce.isNullOrEmpty()) {
                val decrypted = try {
                    JournalCrypto.decrypt(entry.content, entry.nonce, userID)
                } catch (_: Exception) {
                    "This encrypted journal entry could not be decrypted on this device yet."
                }
                entry.copy(content = decrypted)
            } else {
                entry
            }
        }
    }

    suspend fun createJournal(title: String, content: String, source: String): String {
        val session = authService.validSession()
        // The content is encrypted on the device before upload; title and source are sent as plain
        // text. word_count comes from the encryption result because the server only receives
        // ciphertext.
        val encrypted = JournalCrypto.encrypt(content, session.user.id)
        val body = mapOf(
            "title" to title,
            "content" to encrypted.encryptedContent,
            "source" to source,
            "is_encrypted" to true,
            "word_count" to encrypted.wordCount,
            "nonce" to encrypted.nonce
        )
        val request = authorizedRequestBuilder("/api/journal/create", "POST")
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        val envelope: JournalCreateEnvelope = execute(request)
        return envelope.id
    }

    suspend fun updateJournal(id: String, title: String, content: String): JournalEntry {
        val session = authService.validSession()
        val encrypted = JournalCrypto.encrypt(content, session.user.id)
        val body = mapOf(
            "title" to title,
            "content" to encrypted.encryptedContent,
            "is_encrypted" to true,
            "word_count" to encrypted.wordCount,
            "nonce" to encrypted.nonce
        )
        // The id is placed into the path as given, without URL encoding.
        val request = authorizedRequestBuilder("/api/journal/$id", "PATCH")
            .patch(gson.toJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        // The PATCH response is decoded directly as a JournalEntry.
        return execute(request)
    }

    suspend fun deleteJournal(id: String) {
        val request = authorizedRequestBuilder("/api/journal/$id", "DELETE").build()
        executeRaw(request)
    }

    suspend fun convertDocument(fileName: String, mimeType: String, data: ByteArray): String {
        // Sends the bytes as a single multipart part named "file". toMediaType throws if mimeType
        // is not a valid media type.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, data.toRequestBody(mimeType.toMediaType()))
            .build()
        val request = authorizedRequestBuilder("/api/convert", "POST")
            .post(requestBody)
            .build()
        val envelope: ConvertEnvelope = execute(request)
        return envelope.text
    }

    /**
     * Returns true only after executeRaw succeeds; any failure throws instead of returning false.
     */
    suspend fun uploadJournalAsset(fileName: String, mimeType: String, data: ByteArray): Boolean {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, data.toRequestBody(mimeType.toMediaType()))
            .build()
        val request = authorizedRequestBuilder("/api/upload", "POST")
            .post(requestBody)
            .build()
        executeRaw(request)
        return true
    }

    suspend fun fetchSubscription(): SubscriptionSummary {
        val request = authorizedRequestBuilder("/api/account/subscription").build()
        val envelope: SubscriptionEnvelope = execute(request)
        return envelope.subscription
    }

    /**
     * The confirmation text is forwarded unchanged; this code does no checking of it.
     */
    suspend fun deleteAccount(confirmation: String) {
        val payload = mapOf("confirmation" to confirmation)
        val request = authorizedRequestBuilder("/api/account/delete", "POST")
            .post(gson.toJson(payload).toRequestBody("application/json".toMediaType()))
            .build()
        executeRaw(request)
    }

    suspend fun fetchThemeSettings(): ThemeSettings {
        val request = authorizedRequestBuilder("/api/account/theme").build()
        return execute(request)
    }

    suspend fun updateTheme(theme: ThemeID? = null, colorMode: ThemeColorMode? = null, customTheme: CustomTheme? = null): ThemeSettings {
        // Only non-null arguments are added, so passing none posts an empty JSON object.
        val payload = mutableMapOf<String, Any>()
        theme?.let { payload["theme"] = it.rawValue }
        colorMode?.let { payload["colorMode"] = it.rawValue }
        customTheme?.let {
            payload["customTheme"] = mapOf(
                "primary" to it.primary,
                "secondary" to it.secondary,
                "accent" to it.accent,
                "background" to it.background
            )
        }

        val request = authorizedRequestBuilder("/api/account/theme", "POST")
            .post(gson.toJson(payload).toRequestBody("application/json".toMediaType()))
            .build()
        executeRaw(request)
        // Settings are re-fetched rather than decoded from the POST response, so the result
        // reflects what the server stored, at the cost of a second request.
        return fetchThemeSettings()
    }

    /**
     * Calls validSession on every request, so each builder may suspend while the session is
     * obtained.
     */
    internal suspend fun authorizedRequestBuilder(pathOrUrl: String, method: String = "GET"): Request.Builder {
        val session = authService.validSession()
        // Anything starting with "http", including https, is used as a full URL; otherwise it is a
        // path such as "/api/account/tour" appended to apiBaseURL.
        val url = if (pathOrUrl.startsWith("http")) {
            pathOrUrl
        } else {
            "${config.apiBaseURL}$pathOrUrl"
        }

        return Request.Builder()
            .url(url)
            .apply {
                // POST and PATCH get an empty placeholder body that callers replace through .post
                // or .patch. Any unrecognised method string falls back to GET.
                when (method) {
                    "POST" -> post("".toRequestBody())
                    "PATCH" -> patch("".toRequestBody())
                    "DELETE" -> delete()
                    else -> get()
                }
            }
            .header("Authorization", "Bearer ${session.accessToken}")
            .header("Cookie", "cysatix-tz=${TimeZone.getDefault().id}")
            .header("Cache-Control", "no-store")
            .header("Pragma", "no-cache")
    }

    /**
     * Supabase REST needs both the anon key as apikey and the user's token; the request is left as
     * a GET.
     */
    private suspend fun restRequestBuilder(url: String): Request.Builder {
        val session = authService.validSession()
        return Request.Builder()
            .url(url)
            .header("apikey", config.supabaseAnonKey)
            .header("Authorization", "Bearer ${session.accessToken}")
    }

    /**
     * Generic lists must pass an explicit Type, because T::class.java for List<ChatThread> loses
     * the element type to erasure. HTTP errors from executeRaw propagate unchanged, since only the
     * decoding step is inside the try.
     */
    private suspend inline fun <reified T> execute(request: Request, type: Type? = null): T {
        val responseBody = executeRaw(request)
        return try {
            if (type != null) {
                gson.fromJson(responseBody, type)
            } else {
                gson.fromJson(responseBody, T::class.java)
            }
        } catch (_: Exception) {
            throw APIError.Decoding
        }
    }

    /**
     * Bridges OkHttp's asynchronous enqueue into a suspend call. Cancelling the coroutine cancels
     * the HTTP call.
     */
    internal suspend fun executeRaw(request: Request): String = suspendCancellableCoroutine { continuation ->
        val call = okHttpClient.newCall(request)
        continuation.invokeOnCancellation { call.cancel() }

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Any status outside 2xx counts as a failure here.
                if (!response.isSuccessful) {
                    // A connection lost while a body is read fails like any transport error.
                    val errorString = try {
                        response.body?.string().orEmpty()
                    } catch (e: IOException) {
                        // Sends a read failure down the same path as a transport failure, so the
                        // continuation resumes exactly once with the IOException.
                        return onFailure(call, e)
                    }
                    val message = parseError(errorString)
                    // 401 and 403 always become Unauthorized, whatever the body says. Other codes
                    // use the parsed message if there is one; a 404 with a non-JSON body yields
                    // "Request failed with status 404."
                    continuation.resumeWithException(
                        if (response.code == 401 || response.code == 403) {
                            APIError.Unauthorized
                        } else {
                            APIError.CustomMessage(message ?: "Request failed with status ${response.code}.")
                        }
                    )
                    return
                }

                val bodyString = try {
                    response.body?.string()
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                // A 2xx response with no body, or an empty one, is reported as an error rather
                // than returned as an empty string.
                if (bodyString.isNullOrEmpty()) {
                    continuation.resumeWithException(APIError.CustomMessage("The server returned an empty response."))
                } else {
                    continuation.resume(bodyString)
                }
            }
        })
    }

    /**
     * Prefers message over error when both are present. An empty body decodes to null, and the
     * field access then throws; that exception and malformed JSON are both caught, so the result
     * is null and callers fall back to a status-based text.
     */
    internal fun parseError(json: String): String? {
        return try {
            val payload = gson.fromJson(json, ServerErrorPayload::class.java)
            payload.message ?: payload.error
        } catch (_: Exception) {
            null
        }
    }
}
