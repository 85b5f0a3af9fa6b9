/*
 * Wraps a list of JournalEntry values in an object with one journals field.
 */
package com.cysatix.android.data

import com.cysatix.android.core.JournalEntry

internal data class MobileJournalsEnvelope(
    val journals: List<JournalEntry>
)
