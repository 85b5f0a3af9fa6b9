/*
 * Bridges an OkHttp callback to a suspended coroutine: a transport failure resumes it with
 * TransportError, a 401 with Unauthorized, other non-success codes with a parsed or generic
 * message, and a success with the body text.
 */
package com.cysatix.android.data

import com.cysatix.android.core.APIError
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

private class ExecuteRawCallback(
    private val continuation: CancellableContinuation<String>,
    private val service: RohyService
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(APIError.TransportError(e.message ?: "Network failure"))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            // A missing body is read as an empty string.
            response.body?.string().orEmpty()
        } catch (e: IOException) {
            // A connection lost while the body is read fails like any transport error.
            return onFailure(call, e)
        }
        when {
            response.code == 401 -> continuation.resumeWithException(APIError.Unauthorized)
            !response.isSuccessful -> {
                // For example, a 500 whose body parseError cannot read gives "HTTP Error 500".
                val message = service.parseError(body) ?: "HTTP Error ${response.code}"
                continuation.resumeWithException(APIError.CustomMessage(message))
            }

            else -> continuation.resume(body)
        }
    }
}
