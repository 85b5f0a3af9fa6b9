/*
 * Fetches the dashboard's insight cards: the raw response body is decoded with gson as an
 * envelope, and its insights list is returned.
 */
package com.cysatix.android.data

import com.cysatix.android.core.APIError
import com.cysatix.android.core.InsightCard
import kotlin.coroutines.cancellation.CancellationException

// Any failure yields an empty list so the dashboard can still render.
internal suspend fun RohyService.fetchDashboardInsights(): List<InsightCard> = try {
    val request = authorizedRequestBuilder("/api/insight-cards").build()
    val body = executeRaw(request)
    try {
        gson.fromJson(body, InsightEnvelope::class.java).insights
    } catch (e: Exception) {
        throw APIError.Decoding
    }
} catch (e: CancellationException) {
    // Rethrown so that cancellation stops the caller instead of turning into an empty list.
    throw e
} catch (e: Exception) {
    emptyList()
}
