package com.cysatix.android.core

data class JournalDraft(
    val id: String? = null,
    var title: String = "",
    var content: String = "",
    var source: String = "text"
)
