/*
 * Defines four journal sort orders, each with a readable title string.
 */
package com.cysatix.android.ui.screens

enum class JournalSortOption(val title: String) {
    NEWEST_FIRST("Newest to oldest"),
    OLDEST_FIRST("Oldest to newest"),
    LONGEST_FIRST("Longest to shortest"),
    SHORTEST_FIRST("Shortest to longest")
}
