/*
 * Shows a panel where the user picks a conversation mode from a row of chips or opens a dropdown
 * to choose a persona. Inputs arrive as Compose State holders that are read during composition, so
 * a change to any of them recomposes the panel. Mode taps go to the view model. The dropdown's
 * open flag is a MutableState that this class both sets and clears. A non-null persona ID takes
 * over from the mode chips: no chip shows as selected, and the selector takes on the accent tint.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.core.Persona
import com.cysatix.android.ui.components.FilterChip
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.ChatViewModel

/**
 * All state is owned by the caller. This class only reads it, except for showingPersonaPicker,
 * which it writes.
 */
internal class ChatModeBar(
    private val palette: ThemePalette,
    private val modes: List<String>,
    private val selectedMode: State<String>,
    private val selectedPersonaID: State<String?>,
    private val chatViewModel: ChatViewModel,
    private val ownedPersonas: State<List<Persona>>,
    private val communityPersonas: State<List<Persona>>,
    private val showingPersonaPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Conversation mode", color = palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A mode string is turned into a chip title by uppercasing its first character
                // only, so "coding" becomes "Coding".
                modes.forEach { mode ->
                    FilterChip(
                        title = mode.replaceFirstChar { it.uppercase() },
                        isSelected = selectedMode.value == mode && selectedPersonaID.value == null,
                        onClick = { chatViewModel.setSelectedMode(mode) },
                    )
                }
            }
            // The name is keyed on the ID and on both lists, so the lookup runs again only when
            // one of them changes.
            val selectedPersonaName = remember(
                selectedPersonaID.value,
                ownedPersonas.value,
                communityPersonas.value,
            ) {
                // Owned personas are searched first, so if an ID appears in both lists, the owned
                // name wins. An ID found in neither list falls back to "Custom Persona".
                selectedPersonaID.value?.let { id ->
                    (ownedPersonas.value + communityPersonas.value)
                        .firstOrNull { persona: Persona -> persona.id == id }
                        ?.name ?: "Custom Persona"
                } ?: "Choose persona or custom AI"
            }
            // The Box puts the surface and the menu in one layout, so the menu is placed against
            // the selector.
            Box {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { showingPersonaPicker.value = true },
                    shape = RoundedCornerShape(18.dp),
                    color = if (selectedPersonaID.value != null) {
                        palette.accent.copy(alpha = 0.15f)
                    } else {
                        palette.surfaceSecondary
                    },
                    border = BorderStroke(1.dp, if (selectedPersonaID.value != null) palette.accent else palette.border),
                ) {
                    PersonaSelectorLabel(palette, selectedPersonaName, selectedPersonaID)
                }

                // The menu is open exactly while the flag is true. A dismiss, such as a tap
                // outside the menu, sets the flag back to false.
                DropdownMenu(
                    expanded = showingPersonaPicker.value,
                    onDismissRequest = { showingPersonaPicker.value = false },
                ) {
                    PersonaPickerItems(palette, chatViewModel, showingPersonaPicker, ownedPersonas, communityPersonas)
                }
            }
        }
    }
}
