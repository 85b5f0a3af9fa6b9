package com.cysatix.android.data

import com.cysatix.android.core.JournalEntry

/**
 * Errors from fetchJournals, including auth failures, become an empty list instead of propagating.
 */
internal suspend fun RohyService.fetchDashboardJournals(): List<JournalEntry> = try {
    fetchJournals(6)
} catch (e: Exception) {
    emptyList()
}
