/*
 * Pairs one message's role with its text, under JSON keys role and content.
 */
package com.cysatix.android.data

import com.google.gson.annotations.SerializedName

data class ChatMessagePayload(
    @SerializedName("role") val role: String,
    @SerializedName("content") val content: String
)
