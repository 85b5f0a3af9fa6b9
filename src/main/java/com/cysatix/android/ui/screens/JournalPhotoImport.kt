/*
 * Reads a picked photo's bytes through the content resolver, passes them to the journals view
 * model as a JPEG import, and opens the editor sheet on the returned draft when one comes back.
 */
package com.cysatix.android.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.cysatix.android.core.JournalDraft
import com.cysatix.android.ui.viewmodels.JournalsViewModel
import java.io.InputStream

suspend fun importJournalPhoto(
    context: Context,
    uri: Uri,
    journalsViewModel: JournalsViewModel,
    activeDraft: MutableState<JournalDraft?>,
    showingEditorSheet: MutableState<Boolean>
) {
    // A null stream ends the import quietly, leaving both states unchanged.
    val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return
    val bytes = inputStream.use { it.readBytes() }
    val draft = journalsViewModel.importDocument("Journal_Photo.jpg", "image/jpeg", bytes)
    if (draft != null) {
        activeDraft.value = draft
        showingEditorSheet.value = true
    }
}
