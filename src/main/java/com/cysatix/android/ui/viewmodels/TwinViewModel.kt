/*
 * Exposes the conversation, input, sending flag and error as read-only StateFlows backed by
 * private mutable ones; only setInput and send change them.
 */
package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.core.ChatMessage
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The Personality Twin conversation: each question is sent with the whole conversation so far,
 * and the twin's answer is appended to it.
 */
class TwinViewModel(
    private val rohyService: RohyService
) : ViewModel() {

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages

    private val _input = MutableStateFlow("")
    val input: StateFlow<String> = _input

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    fun setInput(text: String) {
        _input.value = text
    }

    fun send() {
        val question = _input.value.trim()
        // Blank input or a send in flight returns early and leaves the field as it is; input "  hi
        // " is sent as "hi".
        if (question.isEmpty() || _isSending.value) return

        _messages.value = _messages.value + ChatMessage(role = "user", content = question)
        _input.value = ""
        _isSending.value = true
        _errorMessage.value = null

        viewModelScope.launch {
            try {
                // Read after the append above, so the request carries the new question too.
                val answer = rohyService.sendTwinChat(_messages.value)
                _messages.value = _messages.value + ChatMessage(role = "assistant", content = answer)
            } catch (e: Exception) {
                // A failure keeps the question in the list with no answer; an exception without a
                // message sets null, so no banner shows.
                _errorMessage.value = e.message
            } finally {
                // finally clears the flag on success and failure alike, so the next send is not
                // blocked.
                _isSending.value = false
            }
        }
    }
}
