package com.cysatix.android.data

internal data class TwinEnvelope(
    val text: String
)
