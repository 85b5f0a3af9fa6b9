/*
 * Callable that opens the editor for an existing journal: it builds the shared draft from the
 * entry, then sets the flag that shows the editor sheet.
 */
package com.cysatix.android.ui.screens

import androidx.compose.runtime.MutableState

import com.cysatix.android.core.JournalDraft
import com.cysatix.android.core.JournalEntry

internal class EditJournalAction(
    private val journal: JournalEntry,
    private val activeDraft: MutableState<JournalDraft?>,
    private val showingEditorSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        activeDraft.value = JournalDraft.fromEntry(journal)
        showingEditorSheet.value = true
    }
}
