/*
 * Holds the journals list's two empty messages: one when no journal exists, one when a search
 * matches none.
 */
package com.cysatix.android.ui.screens

import androidx.compose.runtime.Composable
import com.cysatix.android.ui.components.EmptyStateView

@Composable
internal fun JournalsEmptyState() {
    EmptyStateView(
        title = "No journals yet",
        subtitle = "Tap New to write your first entry, or Import a document or photo."
    )
}

@Composable
internal fun JournalsNoResultsState() {
    EmptyStateView(
        title = "No matching journals",
        subtitle = "Try another search word or clear the search."
    )
}
