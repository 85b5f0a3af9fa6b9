/*
 * Shows a modal bottom sheet for writing a new journal draft or editing an existing one. It keeps
 * the title and body in local state seeded from the incoming draft. Edits flow back through the
 * shared draft editor, a live word count feeds the card subtitle, and Save passes the caller a
 * copy of the draft with the edited text. Closing and persisting are left to the onDismiss and
 * onSave callbacks, and the view model is only read to display the current plan label.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.core.JournalDraft
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JournalEditorSheet(
    draft: JournalDraft,
    appViewModel: AppViewModel,
    onDismiss: () -> Unit,
    onSave: (JournalDraft) -> Unit
) {
    val palette = LocalThemePalette.current
    // These states are remembered without a key, so they take the draft's text only on first
    // composition; a different draft passed in later does not reset the fields.
    val title = remember { mutableStateOf(draft.title) }
    val contentText = remember { mutableStateOf(draft.content) }
    // Nothing in this function clears this flag, so after the first Save tap the button stays
    // disabled while this sheet remains in composition, which stops repeated onSave calls.
    val saving = remember { mutableStateOf(false) }
    // Recounted only when the content changes.
    val wordCount = remember(contentText.value) {
        // The blank check is needed because splitting an empty string yields one empty element;
        // for example "  hello   world " trims to "hello   world", splits on the whitespace run
        // into two words, and counts 2.
        if (contentText.value.isBlank()) 0 else contentText.value.trim().split(Regex("\\s+")).size
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = palette.surface
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onDismiss) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Close, contentDescription = "Cancel", tint = palette.textSecondary)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("Cancel", color = palette.textSecondary, fontSize = 14.sp)
                    }
                }
                Text(
                    text = if (draft.id == null) "New journal" else "Edit journal",
                    color = palette.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                TextButton(
                    onClick = {
                        saving.value = true
                        onSave(
                            draft.copy(
                                title = title.value,
                                content = contentText.value
                            )
                        )
                    },
                    enabled = contentText.value.isNotBlank() && !saving.value
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Check, contentDescription = "Save", tint = palette.accent)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("Save", color = palette.accent, fontSize = 14.sp)
                    }
                }
            }

            PremiumCard(
                title = if (draft.id == null) "New journal" else "Edit journal",
                subtitle = "$wordCount words"
            ) {
                // The editor holds no state of its own: it shows the current values and reports
                // each change through these lambdas, which write the local states and trigger the
                // word recount.
                JournalDraftEditor(
                    title = title.value,
                    content = contentText.value,
                    palette = palette,
                    onTitleChange = { title.value = it },
                    onContentChange = { contentText.value = it }
                )
            }
            // The plan label appears both as the card subtitle and as its bold first line.
            PremiumCard(
                title = "Plan guardrails",
                subtitle = appViewModel.currentPlan.label
            ) {
                Text(
                    text = appViewModel.currentPlan.label,
                    color = palette.textPrimary,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Journal entries stay available for import, but quota is cloud-side only here.",
                    color = palette.textSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }
}
