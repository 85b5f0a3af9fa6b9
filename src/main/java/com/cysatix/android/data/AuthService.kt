/*
 * Signs users in and keeps their session current, both in the persistent SessionStore and in an
 * observable StateFlow. Sign-in and refresh post JSON to the Supabase token endpoint, decode the
 * returned payload into an AuthSession and hand it to saveSession so the store and the flow stay
 * in step. restoreSession reads the stored session once and refreshes it if it has expired;
 * validSession and refreshSession build on that. Every HTTP call goes through executeRawRequest,
 * which turns OkHttp's callback into a cancellable suspend call and maps 401s, other error
 * statuses and I/O failures to APIError values.
 */
package com.cysatix.android.data

import com.google.gson.Gson
import com.cysatix.android.core.APIError
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.AuthSession
import com.cysatix.android.core.SessionStore
import com.cysatix.android.core.SignUpForm
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class AuthService(
    private val config: AppConfig,
    private val sessionStore: SessionStore,
    private val okHttpClient: OkHttpClient = OkHttpClient()
) {
    private val gson = Gson()

    /**
     * Stays null until restoreSession, signIn or a refresh sets it; only this class writes it, and
     * callers see the read-only sessionState view.
     */
    private val _sessionState = MutableStateFlow<AuthSession?>(null)
    val sessionState: StateFlow<AuthSession?> = _sessionState

    suspend fun restoreSession(): AuthSession? {
        // firstOrNull takes only the first value the store emits, so this is a one-shot read; with
        // nothing stored it returns null and leaves the state flow untouched.
        val stored = sessionStore.sessionFlow.firstOrNull() ?: return null
        return if (!stored.isExpired) {
            _sessionState.value = stored
            stored
        } else {
            // Any refresh failure, including a 401 or a network error, clears the store and the
            // state and yields null instead of throwing.
            try {
                refreshSession()
            } catch (e: Exception) {
                sessionStore.clearSession()
                _sessionState.value = null
                null
            }
        }
    }

    suspend fun validSession(): AuthSession {
        val current = restoreSession() ?: throw APIError.Unauthorized
        // restoreSession has already refreshed an expired session, so the refresh below runs only
        // if the session it returned is still expired.
        if (!current.isExpired) return current
        return refreshSession()
    }

    suspend fun refreshSession(): AuthSession {
        // Reads the store rather than the state flow, so it works before restoreSession has run;
        // with nothing stored it throws Unauthorized.
        val stored = sessionStore.sessionFlow.firstOrNull() ?: throw APIError.Unauthorized
        return refresh(stored.refreshToken)
    }

    suspend fun signIn(email: String, password: String): AuthSession {
        // Only the email is trimmed; the password is sent exactly as entered, as it is in signUp.
        val normalizedEmail = email.trim()
        val url = "${config.supabaseURL}/auth/v1/token?grant_type=password"
        val jsonBody = gson.toJson(mapOf("email" to normalizedEmail, "password" to password))
        
        // The anon key goes in both the apikey header and the bearer Authorization header.
        val request = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .header("apikey", config.supabaseAnonKey)
            .header("Authorization", "Bearer ${config.supabaseAnonKey}")
            .build()

        val responseBody = executeRawRequest(request)
        // Any Gson failure becomes APIError.Decoding, while errors from toSession below are
        // outside the try and propagate unchanged.
        val payload = try {
            gson.fromJson(responseBody, SupabaseSessionPayload::class.java)
        } catch (e: Exception) {
            throw APIError.Decoding
        }
        val session = payload.toSession()
        saveSession(session)
        return session
    }

    suspend fun signUp(form: SignUpForm) {
        // Goes to apiBaseURL, not the Supabase URL, and sends no key headers; the response body is
        // discarded, so any 2xx status counts as success.
        val url = "${config.apiBaseURL}/api/auth/signup"
        val jsonBody = gson.toJson(
            mapOf(
                "email" to form.email.trim(),
                "password" to form.password,
                "name" to form.name.trim(),
                "agreedToTerms" to form.agreedToTerms
            )
        )
        val request = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .build()
        
        executeRawRequest(request)
    }

    suspend fun resendVerification(email: String) {
        val url = "${config.apiBaseURL}/api/auth/resend-confirmation"
        val jsonBody = gson.toJson(mapOf("email" to email.trim()))
        val request = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .build()
        
        executeRawRequest(request)
    }

    suspend fun signOut() {
        sessionStore.clearSession()
        _sessionState.value = null
    }

    /**
     * Has the same request shape as signIn but uses grant_type=refresh_token; the new session
     * replaces the stored one through saveSession.
     */
    private suspend fun refresh(refreshToken: String): AuthSession {
        val url = "${config.supabaseURL}/auth/v1/token?grant_type=refresh_token"
        val jsonBody = gson.toJson(mapOf("refresh_token" to refreshToken))
        
        val request = Request.Builder()
            .url(url)
            .post(jsonBody.toRequestBody("application/json".toMediaType()))
            .header("apikey", config.supabaseAnonKey)
            .header("Authorization", "Bearer ${config.supabaseAnonKey}")
            .build()

        val responseBody = executeRawRequest(request)
        val payload = try {
            gson.fromJson(responseBody, SupabaseSessionPayload::class.java)
        } catch (e: Exception) {
            throw APIError.Decoding
        }
        val session = payload.toSession()
        saveSession(session)
        return session
    }

    private suspend fun saveSession(session: AuthSession) {
        // The store is written before the flow, so a collector of sessionState only sees sessions
        // that have already been persisted.
        sessionStore.saveSession(session)
        _sessionState.value = session
    }

    /**
     * reified lets T::class.java name the concrete type for Gson at each call site.
     */
    private suspend inline fun <reified T> executeRequest(request: Request): T {
        val raw = executeRawRequest(request)
        return try {
            gson.fromJson(raw, T::class.java)
        } catch (e: Exception) {
            throw APIError.Decoding
        }
    }

    private suspend fun executeRawRequest(request: Request): String {
        return suspendCancellableCoroutine { continuation ->
            val call = okHttpClient.newCall(request)
            // Cancelling the waiting coroutine also cancels the OkHttp call.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(APIError.TransportError(e.message ?: "Network failure"))
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = try {
                        // A missing body becomes an empty string, so parseError always receives
                        // text, never null.
                        response.body?.string() ?: ""
                    } catch (e: IOException) {
                        // A connection lost while the body is read fails like any transport error.
                        return onFailure(call, e)
                    }
                    // Checked before isSuccessful so that a 401 becomes Unauthorized rather than a
                    // CustomMessage.
                    if (response.code == 401) {
                        continuation.resumeWithException(APIError.Unauthorized)
                        return
                    }
                    if (!response.isSuccessful) {
                        // For example, a 400 whose body has msg "Invalid login" gives
                        // CustomMessage("Invalid login"), while a body that fails to parse or has
                        // none of the fields gives "HTTP Error 400".
                        val errorMessage = parseError(body) ?: "HTTP Error ${response.code}"
                        continuation.resumeWithException(APIError.CustomMessage(errorMessage))
                        return
                    }
                    continuation.resume(body)
                }
            })
        }
    }

    fun parseError(json: String): String? {
        return try {
            val errorPayload = gson.fromJson(json, ServerErrorPayload::class.java)
            // The first non-null field wins, in the order error, message, msg, errorDescription; a
            // null payload throws here and is caught, so the result is null.
            errorPayload.error ?: errorPayload.message ?: errorPayload.msg ?: errorPayload.errorDescription
        } catch (e: Exception) {
            null
        }
    }
}
