package com.cysatix.android.data

import com.google.gson.annotations.SerializedName

/**
 * One "data: " line of the /api/chat stream.
 */
data class StreamPayload(
    @SerializedName("text") val text: String? = null,
    @SerializedName("done") val done: Boolean? = null,
    @SerializedName("chatId") val chatID: String? = null,
    @SerializedName("error") val error: String? = null
)
