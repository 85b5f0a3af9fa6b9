/*
 * Fetches the wellbeing snapshot from the mental-health endpoint and decodes the raw body with
 * gson straight into a MentalHealthSnapshot.
 */
package com.cysatix.android.data

import com.cysatix.android.core.APIError
import com.cysatix.android.core.MentalHealthSnapshot
import kotlin.coroutines.cancellation.CancellationException

// Falls back to a neutral snapshot when the request or decoding fails.
internal suspend fun RohyService.fetchDashboardMentalHealth(): MentalHealthSnapshot = try {
    val request = authorizedRequestBuilder("/api/mental-health").build()
    val body = executeRaw(request)
    try {
        gson.fromJson(body, MentalHealthSnapshot::class.java)
    } catch (e: Exception) {
        // Decoding failures become APIError.Decoding, which the outer catch then turns into the
        // fallback snapshot.
        throw APIError.Decoding
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // isFallback marks this value as not coming from the server.
    MentalHealthSnapshot(
        score = 50.0,
        summary = "Your latest wellbeing summary is not available right now.",
        isFallback = true,
    )
}
