/*
 * Keeps the journal list and its loading, importing and error flags as state flows for the UI.
 * Saving a draft and deleting an entry each call load() afterwards to refresh the list, while
 * importDocument turns a file into an unsaved draft. Each operation writes the exception's message
 * to the error flow on failure.
 */
package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.core.JournalDraft
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class JournalsViewModel(
    private val rohyService: RohyService,
    private val appViewModel: AppViewModel
) : ViewModel() {

    private val _journals = MutableStateFlow<List<JournalEntry>>(emptyList())
    val journals: StateFlow<List<JournalEntry>> = _journals

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isImporting = MutableStateFlow(false)
    val isImporting: StateFlow<Boolean> = _isImporting

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            try {
                _journals.value = rohyService.fetchJournals(50)
            } catch (e: Exception) {
                _errorMessage.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Runs in the caller's coroutine rather than viewModelScope; a null id creates a journal with
     * the given source, while an existing id updates only title and content, so source is ignored.
     */
    suspend fun saveDraft(id: String?, title: String, content: String, source: String) {
        _errorMessage.value = null
        try {
            if (id == null) {
                rohyService.createJournal(title, content, source)
            } else {
                rohyService.updateJournal(id, title, content)
            }
            // load() only launches its own coroutine, so this returns before the refreshed list
            // arrives.
            load()
        } catch (e: Exception) {
            _errorMessage.value = e.message
        }
    }

    fun deleteJournal(id: String) {
        viewModelScope.launch {
            try {
                rohyService.deleteJournal(id)
                load()
            } catch (e: Exception) {
                _errorMessage.value = e.message
            }
        }
    }

    /**
     * Returns null when conversion fails; on success the draft has no id, so passing it to
     * saveDraft creates a new journal titled with the file name and with source "file".
     */
    suspend fun importDocument(fileName: String, mimeType: String, data: ByteArray): JournalDraft? {
        _isImporting.value = true
        _errorMessage.value = null
        var draft: JournalDraft? = null
        try {
            val text = rohyService.convertDocument(fileName, mimeType, data)
            draft = JournalDraft(null, fileName, text, "file")
        } catch (e: Exception) {
            _errorMessage.value = e.message
        } finally {
            _isImporting.value = false
        }
        return draft
    }
}
