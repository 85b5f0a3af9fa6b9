/*
 * Shows the user's journal entries as a searchable, sortable list of cards, with ways to create,
 * import, edit and delete entries. Entries and the loading, importing and error flags come from
 * the journals view model inside AppViewModel, while search text, sort order, the expanded card,
 * the active draft and dialog visibility are local Compose state. Import choices open a system
 * content picker, and the chosen Uri goes to a helper together with the draft and
 * editor-visibility state holders, so the helper can fill a draft and open the editor. Saving from
 * the editor goes to a helper that receives the editor-visibility holder and decides when the
 * sheet closes. JournalCardItem draws one entry and reports toggle, edit and delete taps back to
 * the screen.
 */
package com.cysatix.android.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.JournalDraft
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.ui.components.FilterChip
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.components.PremiumPillButton
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel
import kotlinx.coroutines.launch

/**
 * selectedJournalIDState is shared with the caller, which can set an entry ID to have this screen
 * expand that card; the screen clears it once it has been handled.
 */
@Composable
fun JournalsScreen(
    appViewModel: AppViewModel,
    selectedJournalIDState: MutableState<String?>,
) {
    val palette = LocalThemePalette.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewModel = appViewModel.journalsViewModel

    // The State object is kept alongside the delegated value because SearchCardItem takes the
    // state holder itself, not a snapshot of the list.
    val journalsState = viewModel.journals.collectAsState()
    val journals by journalsState
    val isLoading by viewModel.isLoading.collectAsState()
    val isImporting by viewModel.isImporting.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    // The search, sort, draft and editor flags are kept as MutableState holders as well as
    // delegated vars, so the same holders can be passed to helpers and child composables that read
    // or write them.
    val searchTextState = remember { mutableStateOf("") }
    var searchText by searchTextState
    val selectedSortState = remember { mutableStateOf(JournalSortOption.NEWEST_FIRST) }
    var selectedSort by selectedSortState
    var filtersExpanded by remember { mutableStateOf(false) }
    var expandedJournalID by remember { mutableStateOf<String?>(null) }
    val activeDraftState = remember { mutableStateOf<JournalDraft?>(null) }
    var activeDraft by activeDraftState
    val showingEditorSheetState = remember { mutableStateOf(false) }
    var showingEditorSheet by showingEditorSheetState
    var pendingDeleteJournal by remember { mutableStateOf<JournalEntry?>(null) }
    var showingImportDialog by remember { mutableStateOf(false) }

    // The picker returns null when the user backs out, and in that case nothing is launched.
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri != null) {
            // The import runs in the composition's coroutine scope, so it is cancelled if the
            // screen leaves composition.
            scope.launch {
                // The state handles let the import helper hand back a draft and open the editor.
                importDocumentToDraft(context, uri, viewModel, activeDraftState, showingEditorSheetState)
            }
        }
    }

    // The photo picker is filtered to images when launched, and its Uri goes through the same
    // draft and editor handoff as a document import.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
    ) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                importJournalPhoto(context, uri, viewModel, activeDraftState, showingEditorSheetState)
            }
        }
    }

    // Keyed on the shared value, this runs when the caller sets a new ID. Clearing it afterwards
    // reruns the effect with null, which does nothing, and lets the same ID be sent again later to
    // expand that card once more.
    LaunchedEffect(selectedJournalIDState.value) {
        val journalID = selectedJournalIDState.value
        if (journalID != null) {
            expandedJournalID = journalID
            selectedJournalIDState.value = null
        }
    }

    // Recomputed only when the entries, search text or sort option change, not on every
    // recomposition such as a card toggle.
    val filteredJournals = remember(journals, searchText, selectedSort) {
        // Trimming and lowercasing makes the search case-insensitive, so " Rain " becomes "rain"
        // and matches a title of "Rainy day". A blank search matches every entry.
        val trimmedSearch = searchText.trim().lowercase()
        val filtered = journals.filter { journal ->
            if (trimmedSearch.isEmpty()) return@filter true
            // Null title or source become empty strings, so the literal word "null" never becomes
            // searchable text.
            val searchable = "${journal.title ?: ""} ${journal.content} ${journal.source ?: ""}"
            searchable.lowercase().contains(trimmedSearch)
        }
        when (selectedSort) {
            JournalSortOption.NEWEST_FIRST -> filtered.sortedByDescending { it.createdAt }
            JournalSortOption.OLDEST_FIRST -> filtered.sortedBy { it.createdAt }
            // When wordCount is missing, words are counted by splitting on runs of whitespace:
            // "one  two three" gives 3, and an empty content gives 1 because split returns one
            // empty piece.
            JournalSortOption.LONGEST_FIRST -> filtered.sortedByDescending { it.wordCount ?: it.content.split("\\s+".toRegex()).size }
            JournalSortOption.SHORTEST_FIRST -> filtered.sortedBy { it.wordCount ?: it.content.split("\\s+".toRegex()).size }
        }
    }

    BrandedBackground {
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "Journal Entries",
                            color = palette.textPrimary,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.3.sp,
                        )
                        // The weighted spacer pushes the two buttons to the right edge of the
                        // header row.
                        Spacer(modifier = Modifier.weight(1f))
                        PremiumPillButton(
                            title = "Import",
                            systemImage = Icons.Default.Add,
                            onClick = { showingImportDialog = true },
                        )
                        // Only the width matters here: it puts a 10 dp gap between the Import and
                        // New buttons.
                        Spacer(modifier = Modifier.height(0.dp).width(10.dp))
                        // A new entry always starts from an empty JournalDraft, replacing any
                        // draft left over from an earlier edit.
                        PremiumPillButton(
                            title = "New",
                            systemImage = Icons.Default.Edit,
                            onClick = {
                                activeDraft = JournalDraft()
                                showingEditorSheet = true
                            },
                        )
                    }
                }
            },
        ) { paddingValues ->
            if (isImporting) {
                // While an import is running the whole list area is replaced by this progress
                // view, so the list and its actions cannot be used until the flag clears.
                Column(
                    modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = palette.accent)
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = "Importing into your journal...",
                        color = palette.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                Column(
                    modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 20.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The error text is shown above the list whenever the view model holds a
                    // message.
                    errorMessage?.let { message ->
                        Text(
                            text = message,
                            color = Color.Red,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(Color.Red.copy(alpha = 0.12f)).padding(12.dp),
                        )
                    }

                    // The search card is hidden when there are no entries at all, but stays
                    // visible when a search simply matches nothing, so the user can change the
                    // query.
                    if (journals.isNotEmpty()) {
                        SearchCardItem(filteredJournals, journalsState, palette, searchTextState, selectedSortState)()
                    }

                    // The full-screen spinner appears only on a load with no entries yet. A reload
                    // with entries already present keeps the current list on screen.
                    if (isLoading && journals.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize().weight(1f),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(color = palette.accent)
                        }
                    } else if (journals.isEmpty()) {
                        JournalsEmptyState()
                    } else if (filteredJournals.isEmpty()) {
                        JournalsNoResultsState()
                    } else {
                        LazyColumn(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier.weight(1f),
                        ) {
                            // Keying items by entry ID keeps each card's identity stable when the
                            // sort order or the filter changes the positions.
                            items(filteredJournals, key = { it.id }) { journal ->
                                JournalCardItem(
                                    journal = journal,
                                    isExpanded = expandedJournalID == journal.id,
                                    onToggle = {
                                        expandedJournalID = if (expandedJournalID == journal.id) null else journal.id
                                    },
                                    onEdit = {
                                        activeDraft = JournalDraft.fromEntry(journal)
                                        showingEditorSheet = true
                                    },
                                    onDelete = { pendingDeleteJournal = journal },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is hidden before a picker launches, so it is already closed when the picker
    // result comes back. The confirm button opens the document picker for any type, and the
    // dismiss button opens the image picker.
    if (showingImportDialog) {
        AlertDialog(
            onDismissRequest = { showingImportDialog = false },
            title = { Text("Add a journal entry") },
            text = { Text("Choose how you want to add content.") },
            confirmButton = {
                TextButton(onClick = {
                    showingImportDialog = false
                    documentPickerLauncher.launch("*/*")
                }) { Text("Document") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showingImportDialog = false
                    photoPickerLauncher.launch("image/*")
                }) { Text("Photo (OCR)") }
            },
        )
    }

    // The entry to delete is held in state until the user confirms or cancels. The dialog text is
    // its title, or a warning when the title is null or blank.
    pendingDeleteJournal?.let { deleteTarget ->
        AlertDialog(
            onDismissRequest = { pendingDeleteJournal = null },
            title = { Text("Delete journal entry?") },
            text = { Text(deleteTarget.title?.takeIf { it.isNotBlank() } ?: "This action cannot be undone.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteJournal(deleteTarget.id)
                    pendingDeleteJournal = null
                }) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteJournal = null }) { Text("Cancel") }
            },
        )
    }

    // The editor appears only when both a draft exists and the visibility flag is set. Dismissing
    // clears only the flag, so the draft remains until New, Edit or an import replaces it.
    activeDraft?.let { draft ->
        if (showingEditorSheet) {
            JournalEditorSheet(
                draft = draft,
                appViewModel = appViewModel,
                onDismiss = { showingEditorSheet = false },
                onSave = { updatedDraft ->
                    scope.launch {
                        // Closing the editor after a save is left to saveJournalDraft through
                        // showingEditorSheetState.
                        saveJournalDraft(viewModel, updatedDraft, showingEditorSheetState)
                    }
                },
            )
        }
    }
}

/**
 * Draws one journal entry as a card. Expansion is not stored here: the caller passes isExpanded
 * and reacts to the onToggle, onEdit and onDelete callbacks.
 */
@Composable
internal fun JournalCardItem(
    journal: JournalEntry,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val palette = LocalThemePalette.current
    // A null or blank title is shown as "Untitled journal".
    val title = journal.title?.takeIf { it.isNotBlank() } ?: "Untitled journal"

    PremiumCard(
        title = title,
        subtitle = journal.createdAt,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only a source of exactly "file" gets the document icon; every other value,
                    // null included, gets the edit icon.
                    Icon(
                        imageVector = when (journal.source) {
                            "file" -> Icons.Default.Description
                            else -> Icons.Default.Edit
                        },
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = palette.accent,
                    )
                    Text(
                        text = journal.source?.replaceFirstChar { it.uppercase() } ?: "Text",
                        color = palette.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // isEncrypted is compared with true, so a null value is treated as not
                    // encrypted and shows no lock.
                    if (journal.isEncrypted == true) {
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = palette.accent,
                        )
                    }
                }
                // This uses the same stored-count-or-whitespace-split rule as the length sort on
                // the screen, so the number shown here matches the order that sort produces.
                val wordCount = journal.wordCount ?: journal.content.split("\\s+".toRegex()).size
                Text(
                    text = "$wordCount words",
                    color = palette.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FilterChip(
                    title = if (isExpanded) "Collapse" else "Read full entry",
                    isSelected = isExpanded,
                    onClick = { onToggle() },
                )
                // Editing and deleting are offered only on the expanded card.
                if (isExpanded) {
                    FilterChip(
                        title = "Edit journal",
                        isSelected = false,
                        onClick = onEdit,
                    )
                    FilterChip(title = "Delete journal", isSelected = false, onClick = onDelete)
                }
            }

            // A collapsed card shows at most four lines of content, and an expanded card removes
            // the limit.
            Text(
                text = journal.content,
                color = palette.textSecondary,
                fontSize = 14.sp,
                maxLines = if (isExpanded) Int.MAX_VALUE else 4,
            )
        }
    }
}
