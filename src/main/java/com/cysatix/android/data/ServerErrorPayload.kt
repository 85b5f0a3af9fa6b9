package com.cysatix.android.data

import com.google.gson.annotations.SerializedName

/**
 * Every field may be absent, so partial error bodies still decode.
 */
internal data class ServerErrorPayload(
    val error: String? = null,
    val message: String? = null,
    val code: String? = null,
    val msg: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null
)
