/*
 * Gson maps each field from its snake_case JSON key. The nonce field matches the nonce that
 * decrypt expects. Content is the only mutable field, so it can be replaced in place.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class JournalEntry(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String? = null,
    @SerializedName("content") var content: String = "",
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("word_count") val wordCount: Int? = null,
    @SerializedName("source") val source: String? = null,
    @SerializedName("is_encrypted") val isEncrypted: Boolean? = null,
    @SerializedName("nonce") val nonce: String? = null
)
