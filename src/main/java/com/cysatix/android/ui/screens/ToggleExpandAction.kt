/*
 * Callable that toggles which journal is expanded; only one id is stored, so expanding one journal
 * collapses any other.
 */
package com.cysatix.android.ui.screens

import androidx.compose.runtime.MutableState

import com.cysatix.android.core.JournalEntry

internal class ToggleExpandAction(
    private val isExpanded: Boolean,
    private val journal: JournalEntry,
    private val expandedJournalId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        expandedJournalId.value = if (isExpanded) null else journal.id
    }
}
