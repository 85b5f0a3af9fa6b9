/*
 * Fetches journals with the argument 6 for the dashboard, rethrowing cancellation and turning any
 * other failure into an empty list.
 */
package com.cysatix.android.data

import com.cysatix.android.core.JournalEntry
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun RohyService.fetchDashboardJournals(): List<JournalEntry> = try {
    fetchJournals(6)
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    emptyList()
}
