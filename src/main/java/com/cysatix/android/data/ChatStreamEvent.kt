/*
 * Streamed chat output: a piece of text, or completion with an optional chat id.
 */
package com.cysatix.android.data

sealed class ChatStreamEvent {
    data class Text(val text: String) : ChatStreamEvent()
    data class Finished(val chatId: String?) : ChatStreamEvent()
}
