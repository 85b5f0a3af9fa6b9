/*
 * Callable that marks a journal as pending deletion by storing it in shared Compose state; it
 * deletes nothing itself.
 */
package com.cysatix.android.ui.screens

import androidx.compose.runtime.MutableState

import com.cysatix.android.core.JournalEntry

internal class DeleteJournalAction(
    private val journal: JournalEntry,
    private val pendingDeleteJournal: MutableState<JournalEntry?>,
) : () -> Unit {
    override fun invoke() {
        pendingDeleteJournal.value = journal
    }
}
