package com.cysatix.android.data

internal data class JournalCreateEnvelope(
    val id: String
)
