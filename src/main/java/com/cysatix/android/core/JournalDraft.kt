/*
 * Mutable journal draft: the id stays fixed while title, content and source can be edited.
 */
package com.cysatix.android.core

data class JournalDraft(
    val id: String? = null,
    var title: String = "",
    var content: String = "",
    var source: String = "text"
) {
    companion object {
        /**
         * Copies a saved entry, turning a null title into "" and a null source into "text".
         */
        fun fromEntry(entry: JournalEntry) = JournalDraft(
            id = entry.id,
            title = entry.title.orEmpty(),
            content = entry.content,
            source = entry.source ?: "text"
        )
    }
}
