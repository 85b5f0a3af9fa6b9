/*
 * Composable card that lets the user type a search term and cycle the sort order, writing both
 * into state owned by the caller. It reads filteredJournals and the journals state only to show a
 * count, and never filters or sorts anything itself. The caller must build a new instance with a
 * freshly filtered list whenever searchText or selectedSort changes, or the count and results
 * shown elsewhere fall out of step.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.core.JournalEntry
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.components.paletteFieldColors
import com.cysatix.android.ui.theme.ThemePalette

/**
 * The journals filter card, written as a class so the caller passes its state in explicitly.
 * filteredJournals is a fixed list, so the counts and results only change when a new instance is
 * built.
 */
internal class SearchCardItem(
    private val filteredJournals: List<JournalEntry>,
    private val journals: State<List<JournalEntry>>,
    private val palette: ThemePalette,
    private val searchText: MutableState<String>,
    private val selectedSort: MutableState<JournalSortOption>,
) {
    /**
     * The operator lets a built instance be called like a composable function, as
     * SearchCardItem(...)().
     */
    @Composable
    operator fun invoke() {
        // The total comes from journals.value, so it follows that state, while the shown count
        // comes from the fixed list; with 3 matches out of 10 entries the subtitle reads "3 of 10
        // showing".
        PremiumCard(
            title = "Find past journals",
            subtitle = "${filteredJournals.size} of ${journals.value.size} showing"
        ) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The field is fully controlled: it displays searchText.value and writes
                        // every edit back, so any change to that state elsewhere also changes what
                        // the field shows.
                        OutlinedTextField(
                            value = searchText.value,
                            onValueChange = { searchText.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Search journals") },
                            leadingIcon = { Icon(Icons.Outlined.Search, null, tint = palette.textSecondary) },
                            trailingIcon = {
                                if (searchText.value.isNotBlank()) {
                                    // The clear button appears only when the query has a
                                    // non-whitespace character, so a query of spaces alone stays
                                    // in searchText with no button to clear it.
                                    IconButton({ searchText.value = "" }) {
                                        Icon(Icons.Outlined.Close, null, tint = palette.textSecondary)
                                    }
                                }
                            },
                            shape = RoundedCornerShape(18.dp),
                            colors = paletteFieldColors(palette),
                        )
                        // With SpaceBetween and a single child, the sort label sits at the start
                        // of the row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Sort: ${selectedSort.value.title}",
                                modifier = Modifier.clickable {
                                    // Cycle to the next sort option, wrapping around
                                    val all = JournalSortOption.entries
                                    // The order follows the enum's declaration order; with three
                                    // options, tapping on ordinal 2 gives (2 + 1) % 3 = 0 and
                                    // returns to the first.
                                    selectedSort.value = all[(selectedSort.value.ordinal + 1) % all.size]
                                },
                                color = palette.accent,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
        }
    }
}
