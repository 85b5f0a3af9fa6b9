/*
 * One chat thread mapped by Gson from JSON, with title, mode and two timestamp strings, all
 * declared non-null.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class ChatThread(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("mode") val mode: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
