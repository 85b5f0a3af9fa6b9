/*
 * One chat message mapped by Gson from snake_case JSON keys; id and createdAt are declared
 * nullable.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    @SerializedName("id") val id: String? = null,
    @SerializedName("role") val role: String,
    @SerializedName("content") val content: String,
    @SerializedName("created_at") val createdAt: String? = null
)
