/*
 * Draws the journals list: optional import-progress and error rows, a search field with sort
 * buttons and a count, then a loading, empty or no-match message, or one card per filtered
 * journal. It only reads the lists and flags it is given and writes user choices back into the
 * passed MutableState holders, so the caller owns filtering and sorting and decides what the
 * editor sheet and pending delete do with them.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cysatix.android.core.JournalDraft
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.ui.theme.ThemePalette

@Composable
private fun JournalsScreenContent(
    innerPadding: PaddingValues,
    palette: ThemePalette,
    searchText: MutableState<String>,
    selectedSort: MutableState<JournalSortOption>,
    journals: List<JournalEntry>,
    filteredJournals: List<JournalEntry>,
    isLoading: Boolean,
    isImporting: Boolean,
    errorMessage: String?,
    expandedJournalID: MutableState<String?>,
    activeDraft: MutableState<JournalDraft?>,
    showingEditorSheet: MutableState<Boolean>,
    pendingDeleteJournal: MutableState<JournalEntry?>
) {
    // The two paddings stack: the caller's insets come first, then 16 dp on each side, and items
    // sit 16 dp apart.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (isImporting) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator()
                    Text("Importing document…")
                }
            }
        }

        if (errorMessage != null) {
            item {
                Text(errorMessage, color = MaterialTheme.colorScheme.error)
            }
        }

        // Search field, sort options and result count
        item {
            OutlinedTextField(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                label = { Text("Search") },
                modifier = Modifier.fillMaxWidth()
            )
            Row {
                JournalSortOption.entries.forEach { option ->
                    TextButton(onClick = { selectedSort.value = option }) {
                        Text(option.name)
                    }
                }
            }
            // Compares the filtered count with the total, for example 3 of 10 journals when a
            // search matches three of ten.
            Text("${filteredJournals.size} of ${journals.size} journals")
        }

        // Loading is checked first, so an empty list during a load shows a spinner rather than the
        // no-journals text.
        if (isLoading) {
            item {
                CircularProgressIndicator()
            }
        } else if (journals.isEmpty()) {
            item {
                Text("No journals yet")
            }
        } else if (filteredJournals.isEmpty()) {
            item {
                Text("No journals match your search")
            }
        } else {
            // Keying by id keeps each card's state with its journal when a search or sort reorders
            // the list.
            items(filteredJournals, key = { it.id }) { journal ->
                val isExpanded = expandedJournalID.value == journal.id
                // Tapping the expanded card collapses it, and tapping another stores that card's
                // id, so at most one card is expanded. Editing copies the entry into a new draft
                // and opens the sheet. Deleting only records the journal as pending.
                JournalCardItem(
                    journal,
                    isExpanded,
                    { expandedJournalID.value = if (isExpanded) null else journal.id },
                    {
                        activeDraft.value = JournalDraft.fromEntry(journal)
                        showingEditorSheet.value = true
                    },
                    { pendingDeleteJournal.value = journal }
                )
            }
        }
    }
}
