package com.cysatix.android.data

import com.cysatix.android.core.APIError
import com.cysatix.android.core.UsageSnapshot
import kotlin.coroutines.cancellation.CancellationException

// Falls back to a default usage snapshot when the request or decoding fails.
internal suspend fun RohyService.fetchDashboardUsage(): UsageSnapshot = try {
    val request = authorizedRequestBuilder("/api/usage/stats").build()
    val body = executeRaw(request)
    try {
        gson.fromJson(body, UsageSnapshot::class.java)
    } catch (e: Exception) {
        throw APIError.Decoding
    }
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Every failure, including a malformed body, yields a default-constructed snapshot.
    UsageSnapshot()
}
