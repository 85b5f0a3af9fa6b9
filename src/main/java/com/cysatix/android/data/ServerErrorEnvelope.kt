package com.cysatix.android.data

/**
 * Every field may be absent, so partial error bodies still decode.
 */
private data class ServerErrorEnvelope(
    val error: String? = null,
    val message: String? = null,
    val code: String? = null
)
