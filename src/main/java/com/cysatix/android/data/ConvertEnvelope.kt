package com.cysatix.android.data

internal data class ConvertEnvelope(
    val text: String
)
