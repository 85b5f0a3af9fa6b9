/*
 * Holds a persona read from snake_case JSON through Gson: id and name are required, while the
 * prompt and owner flag may be null.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class Persona(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("system_prompt")
    val systemPrompt: String? = null,
    @SerializedName("is_owner")
    val isOwner: Boolean? = null
)
