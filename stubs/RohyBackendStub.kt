// Stand-in for the Rohy backend (Supabase-style auth and tables plus the Rohy API), used by the
// tests and the start command. The language-model answers are plain computed stand-ins.
// This file is the in-memory HTTP server: sessions, routing and the endpoints the app calls.
package stubs

import com.cysatix.android.core.ChatMessage
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.JournalCrypto
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.core.Persona
import com.cysatix.android.core.PlanTier
import com.cysatix.android.core.SubscriptionSummary
import com.cysatix.android.core.ThemeColorMode
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs an in-memory HTTP server on a loopback port chosen by the system that answers the app's
 * auth, account, journal, chat and file requests. Each request goes through handle, which turns
 * the computed reply, or any thrown HttpError, into either JSON or an event stream. dispatch first
 * answers from the failures map, then serves the three sign-in paths without a token, checks the
 * bearer token and routes the rest under one lock that guards accounts, sessions and refresh
 * tokens. A refresh token works once, since using it removes it. start must run before baseURL is
 * read, and close clears the server so start can run again.
 */
class RohyBackendStub : AutoCloseable {
    /** Path -> HTTP status: every request to that path gets this status until the entry is removed. */
    val failures: MutableMap<String, Int> = ConcurrentHashMap()
    @Volatile var accessTokenLifetimeSeconds: Long = 3600

    /** Shared personas that every user sees under /api/personas/community. */
    val communityPersonas: MutableList<Persona> = mutableListOf(
        Persona("community-stoic-mentor", "Stoic Mentor",
            "You are a calm Stoic mentor. Separate what the user controls from what they do not.", false),
        Persona("community-career-coach", "Career Coach",
            "You are a practical career coach. Turn the user's goals into concrete next steps.", false),
    )

    private class Session(val accountId: String, val expiresAtMillis: Long)
    private class HttpError(val status: Int, message: String, val key: String = "error") : Exception(message)
    /** A computed answer: JSON [body], or a text/event-stream reply when [events] is set. */
    private class Reply(val status: Int, val body: Any?, val events: List<String>? = null)
    private inner class Call(val method: String, val path: String, val query: Map<String, String>, val raw: ByteArray, val type: String?) {
        val json: JsonObject by lazy { parseJson(raw) }
        fun file(): FilePart = DocumentText.filePart(type, raw) ?: throw HttpError(400, "Send the file as the multipart field \"file\".")
    }

    private val lock = Any() // guards every store below and the accounts' data
    private val accounts = mutableMapOf<String, Account>() // normalised email -> account
    private val sessions = mutableMapOf<String, Session>() // access token -> session
    private val refreshTokens = mutableMapOf<String, String>() // refresh token -> account id
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val stampFormat = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSSSSX").withZone(ZoneOffset.UTC)
    private var lastStamp = Instant.EPOCH
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseURL: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "start() has not been called" }.address.port}"

    fun start(): RohyBackendStub {
        check(server == null) { "already started" }
        val threads = Executors.newCachedThreadPool { task -> Thread(task, "rohy-stub").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0).apply {
            setExecutor(threads)
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        pool = threads
        return this
    }

    override fun close() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Creates an account on the free plan; throws IllegalArgumentException when the email is taken. */
    fun register(name: String, email: String, password: String): Account = synchronized(lock) {
        val key = normalise(email)
        require(key !in accounts) { "An account with this email already exists." }
        Account(UUID.randomUUID().toString(), name.trim(), email.trim(), password).also { accounts[key] = it }
    }

    fun account(email: String): Account? = synchronized(lock) { accounts[normalise(email)] }

    // ---- plumbing ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            dispatch(exchange)
        } catch (e: HttpError) {
            Reply(e.status, mapOf(e.key to e.message))
        } catch (e: Exception) {
            Reply(500, mapOf("error" to "Stand-in error: ${e.message ?: e.javaClass.simpleName}"))
        }
        val events = reply.events
        if (events == null) {
            val bytes = gson.toJson(reply.body).toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        exchange.responseHeaders.set("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(reply.status, 0) // length 0: chunked
        for (event in events) {
            exchange.responseBody.write("data: $event\n\n".toByteArray())
            exchange.responseBody.flush()
        }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val uri = exchange.requestURI
        failures[uri.path]?.let { return Reply(it, mapOf("error" to "Stand-in failure $it")) }
        val call = Call(exchange.requestMethod.uppercase(), uri.path, parseQuery(uri.rawQuery),
            exchange.requestBody.readBytes(), exchange.requestHeaders.getFirst("Content-Type"))
        when ("${call.method} ${call.path}") {
            "POST /auth/v1/token" -> return synchronized(lock) { token(call.query["grant_type"], call.json) }
            "POST /api/auth/signup" -> return signUp(call.json)
            "POST /api/auth/resend-confirmation" -> return synchronized(lock) { resend(call.json) }
        }
        if (!call.path.startsWith("/api/") && !call.path.startsWith("/rest/v1/")) throw HttpError(404, "Not found")
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        if (call.path.startsWith("/rest/v1/") && !exchange.requestHeaders.containsKey("apikey")) {
            throw HttpError(401, "No API key found in request")
        }
        if (call.method == "POST" && call.path == "/api/convert") {
            authorize(authorization) // OCR may take a while, so conversion runs outside the lock
            return convert(call.file())
        }
        return synchronized(lock) { route(call, authorize(authorization)) }
    }

    private fun route(call: Call, user: Account): Reply = when ("${call.method} ${call.path}") {
        "POST /api/account/sync-profile" -> ok()
        "GET /api/account/tour", "POST /api/account/tour", "DELETE /api/account/tour" -> tour(call.method, user)
        "GET /api/account/subscription" -> subscription(user)
        "GET /api/account/theme" -> Reply(200, user.themeSettings)
        "POST /api/account/theme" -> updateTheme(call.json, user)
        "POST /api/account/delete" -> deleteAccount(call.json, user)
        "POST /api/journal/create" -> createJournal(call.json, user)
        "GET /rest/v1/journals" -> Reply(200, newestJournals(user, limit(call.query)))
        "GET /api/mobile/journals" -> Reply(200, mapOf("journals" to
            readable(user, newestJournals(user, limit(call.query))).map { it.entry.copy(content = it.text) }))
        "GET /api/usage/stats" -> usage(user)
        "GET /api/mental-health" -> Reply(200, Reading.mentalHealth(readable(user, newestJournals(user)), user.tier == PlanTier.FREE))
        "GET /api/insight-cards" -> Reply(200, mapOf("insights" to Reading.insightCards(readable(user, newestJournals(user)))))
        "GET /rest/v1/chats" -> chats(user, limit(call.query))
        "GET /rest/v1/chat_messages" -> Reply(200,
            user.chats.firstOrNull { "eq.${it.id}" == call.query["chat_id"] }?.messages?.sortedBy { it.createdAt }.orEmpty())
        "GET /api/personas/list" -> Reply(200, mapOf("personas" to user.ownedPersonas.map { it.copy(isOwner = true) }))
        "GET /api/personas/community" -> Reply(200, mapOf("personas" to communityPersonas.map { it.copy(isOwner = false) }))
        "POST /api/chat" -> chat(call.json, user)
        "POST /api/personality-twin/chat" -> twin(call.json, user)
        "POST /api/upload" -> upload(call.file(), user)
        else -> {
            val journalId = Regex("/api/journal/([^/]+)").matchEntire(call.path)?.groupValues?.get(1)
            when {
                journalId != null && call.method == "PATCH" -> updateJournal(journalId, call.json, user)
                journalId != null && call.method == "DELETE" -> deleteJournal(journalId, user)
                else -> throw HttpError(404, "Not found")
            }
        }
    }

    // ---- auth ----

    private fun token(grantType: String?, body: JsonObject): Reply {
        val account = when (grantType) {
            "password" -> accounts[normalise(body.str("email").orEmpty())]?.takeIf { it.password == body.str("password") }
                ?: throw HttpError(400, "Invalid login credentials", "msg")
            "refresh_token" -> refreshTokens.remove(body.str("refresh_token").orEmpty())?.let { byId(it) }
                ?: throw HttpError(400, "Invalid Refresh Token", "msg")
            else -> throw HttpError(400, "Unsupported grant type", "msg")
        }
        val (access, refresh) = newToken() to newToken()
        val lifetime = accessTokenLifetimeSeconds
        val now = System.currentTimeMillis()
        sessions[access] = Session(account.id, now + lifetime * 1000)
        refreshTokens[refresh] = account.id
        val metadata = mapOf("name" to account.name, "plan" to account.plan, "plan_label" to account.planLabel)
        return Reply(200, mapOf(
            "access_token" to access,
            "refresh_token" to refresh,
            "token_type" to "bearer",
            "expires_in" to lifetime,
            "expires_at" to now / 1000 + lifetime,
            "user" to mapOf("id" to account.id, "email" to account.email, "user_metadata" to metadata),
        ))
    }

    private fun signUp(body: JsonObject): Reply {
        val name = body.str("name").orEmpty()
        val email = body.str("email").orEmpty()
        val password = body.str("password").orEmpty()
        if (name.isBlank() || email.isBlank() || password.isBlank()) throw HttpError(400, "Name, email and password are required.")
        if (body.bool("agreedToTerms") != true) throw HttpError(400, "You must agree to the terms to create an account.")
        try {
            register(name, email, password)
        } catch (e: IllegalArgumentException) {
            throw HttpError(400, e.message ?: "Sign-up failed.")
        }
        return Reply(200, mapOf("message" to "Account created"))
    }

    private fun resend(body: JsonObject): Reply {
        accounts[normalise(body.str("email").orEmpty())] ?: throw HttpError(404, "No account found for that email.")
        return Reply(200, mapOf("message" to "Verification email sent."))
    }

    private fun authorize(header: String?): Account = synchronized(lock) {
        val session = sessions[header?.removePrefix("Bearer ")?.trim().orEmpty()]?.takeIf { it.expiresAtMillis > System.currentTimeMillis() }
        session?.let { byId(it.accountId) } ?: throw HttpError(401, "Unauthorized")
    }

    private fun deleteAccount(body: JsonObject, user: Account): Reply {
        if (body.str("confirmation") != "DELETE") throw HttpError(400, "Type DELETE to confirm.")
        accounts.remove(normalise(user.email))
        sessions.values.removeIf { it.accountId == user.id }
        refreshTokens.values.removeIf { it == user.id }
        return ok()
    }

    // ---- account settings ----

    private fun tour(method: String, user: Account): Reply {
        when (method) {
            "POST" -> user.onboarding = user.onboarding.copy(hasCompletedTour = true, tourCompletedAt = stamp())
            "DELETE" -> user.onboarding = user.onboarding.copy(hasCompletedTour = false, tourLastReplayedAt = stamp())
        }
        return Reply(200, mapOf("onboarding" to user.onboarding))
    }

    private fun subscription(user: Account): Reply {
        val paid = user.tier != PlanTier.FREE
        val periodEnd = Instant.now().atZone(ZoneOffset.UTC).plusMonths(1).toLocalDate().toString()
        return Reply(200, mapOf("subscription" to SubscriptionSummary(
            planKey = user.plan,
            planLabel = user.planLabel,
            status = "active",
            billingInterval = if (paid) "month" else null,
            currentPeriodEnd = if (paid) periodEnd else null,
            cancelAtPeriodEnd = false,
        )))
    }

    private fun updateTheme(body: JsonObject, user: Account): Reply {
        val settings = user.themeSettings
        val colorMode = body.str("colorMode")
        if (colorMode != null && colorMode !in colorModes) throw HttpError(400, "colorMode must be dark, light or system.")
        val theme = body.str("theme")
        if (theme != null) {
            if (theme !in settings.availableThemes.map { it.rawValue }) throw HttpError(403, "The theme \"$theme\" is not available on the ${user.planLabel} plan.")
        }
        val custom = body.get("customTheme")?.takeUnless { it.isJsonNull }?.let { element ->
            if (!settings.platinumCustomThemeAllowed) throw HttpError(403, "Custom themes need the Platinum plan.")
            val colors = element as? JsonObject ?: throw HttpError(400, "customTheme must be an object.")
            val (primary, secondary, accent, background) = listOf("primary", "secondary", "accent", "background").map { key ->
                colors.str(key)?.takeIf { hexColour.matches(it) } ?: throw HttpError(400, "customTheme.$key must be a hex colour.")
            }
            CustomTheme(primary, secondary, accent, background)
        }
        colorMode?.let { user.colorMode = it }
        theme?.let { user.theme = it }
        custom?.let { user.customTheme = it }
        return ok()
    }

    // ---- journals ----

    private fun createJournal(body: JsonObject, user: Account): Reply {
        val entry = JournalEntry(
            id = UUID.randomUUID().toString(),
            title = body.str("title"),
            content = body.str("content") ?: throw HttpError(400, "Journal content is required."),
            createdAt = stamp(),
            wordCount = body.int("word_count"),
            source = body.str("source"),
            isEncrypted = body.bool("is_encrypted"),
            nonce = body.str("nonce"),
        )
        user.journals += entry
        return Reply(200, mapOf("id" to entry.id))
    }

    /** Changes only the fields present in the body. */
    private fun updateJournal(id: String, body: JsonObject, user: Account): Reply {
        val index = user.journals.indexOfFirst { it.id == id }
        if (index < 0) throw HttpError(404, "Journal not found.")
        val old = user.journals[index]
        val updated = old.copy(
            title = if (body.has("title")) body.str("title") else old.title,
            content = body.str("content") ?: old.content,
            wordCount = if (body.has("word_count")) body.int("word_count") else old.wordCount,
            isEncrypted = if (body.has("is_encrypted")) body.bool("is_encrypted") else old.isEncrypted,
            nonce = if (body.has("nonce")) body.str("nonce") else old.nonce,
        )
        user.journals[index] = updated
        return Reply(200, updated)
    }

    private fun deleteJournal(id: String, user: Account): Reply {
        if (!user.journals.removeIf { it.id == id }) throw HttpError(404, "Journal not found.")
        return ok()
    }

    /** Stored rows, newest first (of equal times, the later stored first). */
    private fun newestJournals(user: Account, limit: Int = Int.MAX_VALUE): List<JournalEntry> =
        user.journals.asReversed().sortedByDescending { Instant.parse(it.createdAt) }.take(limit)

    /** Decrypts encrypted rows with the app's own JournalCrypto; rows that fail keep their stored content. */
    private fun readable(user: Account, rows: List<JournalEntry>): List<ReadableJournal> = rows.map { row ->
        val nonce = row.nonce
        val text = if (row.isEncrypted == true && !nonce.isNullOrEmpty()) {
            runCatching { JournalCrypto.decrypt(row.content, nonce, user.id) }.getOrDefault(row.content)
        } else {
            row.content
        }
        ReadableJournal(row, text)
    }

    private fun usage(user: Account): Reply {
        val month = YearMonth.now(ZoneOffset.UTC)
        fun thisMonth(stamp: String?) = stamp != null && YearMonth.from(Instant.parse(stamp).atZone(ZoneOffset.UTC)) == month
        val words = user.journals.filter { thisMonth(it.createdAt) }.sumOf { it.wordCount ?: 0 }
        // Tokens are counted as the words of this month's chat messages, both sides.
        val tokens = user.chats.flatMap { it.messages }.filter { thisMonth(it.createdAt) }.sumOf { Reading.words(it.content).size }
        val resetAt = month.plusMonths(1).atDay(1).atStartOfDay(ZoneOffset.UTC).toInstant().toString()
        return Reply(200, mapOf("monthly_words" to words, "monthly_tokens" to tokens, "reset_at" to resetAt))
    }

    // ---- chats ----

    private fun chats(user: Account, limit: Int): Reply = Reply(200,
        user.chats.sortedByDescending { it.updatedAt }.take(limit).map {
            mapOf("id" to it.id, "title" to it.title, "mode" to it.mode, "created_at" to it.createdAt, "updated_at" to it.updatedAt)
        })

    private fun chat(body: JsonObject, user: Account): Reply {
        val limits = user.tier.limits
        val messages = (body.get("messages") as? JsonArray)?.map { it as? JsonObject ?: JsonObject() }.orEmpty()
        val lastText = messages.lastOrNull()?.takeIf { it.str("role") == "user" }?.str("content").orEmpty()
        if (lastText.isBlank()) throw HttpError(400, "The last message must be a non-empty user message.")
        if (messages.size > limits.chatContextMessages) {
            throw HttpError(400, "The ${user.planLabel} plan allows ${limits.chatContextMessages} context messages, not ${messages.size}.")
        }
        if (body.bool("conversationMode") == true && !limits.conversationMode) {
            throw HttpError(403, "Conversation mode is not included in the ${user.planLabel} plan.")
        }
        val mode = body.str("mode").orEmpty()
        val speaker = when (mode) {
            "custom" -> (user.ownedPersonas + communityPersonas).firstOrNull { it.id == body.str("customPersonaId") }?.name
                ?: throw HttpError(400, "Custom mode needs one of your personas or a community persona.")
            in chatModes -> "Rohy ($mode mode)"
            else -> throw HttpError(400, "Unknown chat mode \"$mode\".")
        }
        val chatId = body.str("chatId")
        val chat = if (chatId != null) {
            user.chats.firstOrNull { it.id == chatId } ?: throw HttpError(404, "Chat not found.")
        } else {
            val title = messages.first { it.str("role") == "user" }.str("content").orEmpty().trim().take(40)
            val created = stamp()
            Chat(UUID.randomUUID().toString(), title, mode, created, created).also { user.chats += it }
        }
        val reply = Reading.chatReply(speaker, lastText, messages.size - 1)
        chat.messages += ChatMessage(UUID.randomUUID().toString(), "user", lastText, stamp())
        chat.messages += ChatMessage(UUID.randomUUID().toString(), "assistant", reply, stamp())
        chat.updatedAt = stamp()
        val events = Reading.chunks(reply).map { gson.toJson(mapOf("text" to it)) } + gson.toJson(mapOf("done" to true, "chatId" to chat.id))
        return Reply(200, null, events)
    }

    private fun twin(body: JsonObject, user: Account): Reply {
        val question = (body.get("messages") as? JsonArray)?.mapNotNull { it as? JsonObject }
            ?.lastOrNull { it.str("role") == "user" }?.str("content").orEmpty()
        if (question.isBlank()) throw HttpError(400, "Ask a question first.")
        return Reply(200, mapOf("text" to Reading.twinAnswer(readable(user, newestJournals(user)), question)))
    }

    // ---- files ----

    private fun convert(file: FilePart): Reply {
        val text = DocumentText.extract(file)
        if (text.isEmpty()) throw HttpError(422, "No text could be read from this file.")
        return Reply(200, mapOf("text" to text))
    }

    private fun upload(file: FilePart, user: Account): Reply {
        val name = file.fileName.substringAfterLast('/').substringAfterLast('\\').ifBlank { "upload" }
        val upload = Upload(name, file.contentType, file.bytes, "uploads/${user.id}/$name")
        user.uploads += upload
        return Reply(200, mapOf("ok" to true, "path" to upload.path))
    }

    // ---- helpers ----

    private fun ok() = Reply(200, mapOf("ok" to true))

    private fun byId(id: String): Account? = accounts.values.firstOrNull { it.id == id }

    /** A strictly increasing UTC time with fixed microsecond precision, so text order is time order. */
    private fun stamp(): String = synchronized(lock) {
        val now = Instant.now()
        lastStamp = if (now.isAfter(lastStamp.plusNanos(999))) now else lastStamp.plusNanos(1000)
        stampFormat.format(lastStamp)
    }

    private fun newToken(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    private fun normalise(email: String) = email.trim().lowercase()

    private fun parseJson(raw: ByteArray): JsonObject {
        val text = raw.toString(Charsets.UTF_8)
        if (text.isBlank()) return JsonObject()
        return runCatching { JsonParser.parseString(text) }.getOrNull() as? JsonObject
            ?: throw HttpError(400, "The request body must be a JSON object.")
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }

    /**
     * Only the limit parameter is read for the /rest/v1 tables; select, order and column filters
     * are ignored and the order is fixed in code. PostgREST, which Supabase serves under /rest/v1,
     * applies all of these.
     */
    private fun limit(query: Map<String, String>): Int = query["limit"]?.let {
        it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: throw HttpError(400, "limit must be a whole number.")
    } ?: Int.MAX_VALUE

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.bool(key: String): Boolean? = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
    private fun JsonObject.int(key: String): Int? = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

    private companion object {
        val colorModes = ThemeColorMode.entries.map { it.rawValue }
        val chatModes = setOf("general", "friend", "therapist", "academic", "teacher", "decision")
        val hexColour = Regex("#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})")
    }
}
