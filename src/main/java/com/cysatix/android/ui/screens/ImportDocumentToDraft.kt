/*
 * Reads the whole document behind a content URI into memory, passes its bytes and a name to the
 * view model's import, and opens the editor on the result.
 */
package com.cysatix.android.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.cysatix.android.core.JournalDraft
import com.cysatix.android.ui.viewmodels.JournalsViewModel

internal suspend fun importDocumentToDraft(
    context: Context,
    uri: Uri,
    journalsViewModel: JournalsViewModel,
    activeDraft: MutableState<JournalDraft?>,
    showingEditorSheet: MutableState<Boolean>
) {
    val stream = context.contentResolver.openInputStream(uri) ?: return
    val bytes = stream.use { it.readBytes() }
    val name = uri.lastPathSegment ?: "Imported_document.txt"
    val draft = journalsViewModel.importDocument(name, "application/octet-stream", bytes)
    // A null draft leaves both states untouched, so the editor sheet stays closed.
    if (draft != null) {
        activeDraft.value = draft
        showingEditorSheet.value = true
    }
}
