/*
 * Request body for sending chat messages: the message list, a mode, and optional chat and persona
 * ids.
 */
package com.cysatix.android.data

import com.google.gson.annotations.SerializedName

/**
 * Unless callers override them, requests ask for a streamed reply with conversation mode off.
 */
data class ChatSendRequest(
    @SerializedName("chatId") val chatId: String? = null,
    @SerializedName("messages") val messages: List<ChatMessagePayload>,
    @SerializedName("mode") val mode: String,
    @SerializedName("customPersonaId") val customPersonaId: String? = null,
    @SerializedName("conversationMode") val conversationMode: Boolean = false,
    @SerializedName("stream") val stream: Boolean = true
)
