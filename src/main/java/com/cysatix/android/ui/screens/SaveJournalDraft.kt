package com.cysatix.android.ui.screens

import androidx.compose.runtime.MutableState

import com.cysatix.android.core.JournalDraft
import com.cysatix.android.ui.viewmodels.JournalsViewModel

/**
 * Persists an edited draft through the view model and closes the editor flow.
 */
internal suspend fun saveJournalDraft(
    journalsViewModel: JournalsViewModel,
    updatedDraft: JournalDraft,
    showingEditorSheet: MutableState<Boolean>
) {
    journalsViewModel.saveDraft(
        id = updatedDraft.id,
        title = updatedDraft.title,
        content = updatedDraft.content,
        source = updatedDraft.source
    )
    // This runs only after saveDraft returns. If it throws, the sheet stays open with the edits.
    showingEditorSheet.value = false
}
