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
        // A missing title becomes empty and a missing source defaults to "text". The draft keeps
        // the journal's id.
        activeDraft.value =
            JournalDraft(
                id = journal.id,
                title = journal.title.orEmpty(),
                content = journal.content,
                source = journal.source ?: "text",
            )
        showingEditorSheet.value = true
    }
}
