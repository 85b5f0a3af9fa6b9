package com.cysatix.android.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cysatix.android.core.Persona
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.ChatViewModel

/**
 * The picker's entries, owned personas before community ones; a pick selects the persona and
 * closes the menu.
 */
@Composable
internal fun PersonaPickerItems(
    palette: ThemePalette,
    chatViewModel: ChatViewModel,
    showingPersonaPicker: MutableState<Boolean>,
    ownedPersonas: State<List<Persona>>,
    communityPersonas: State<List<Persona>>,
) {
    (ownedPersonas.value + communityPersonas.value).forEach { persona ->
        DropdownMenuItem(
            text = { Text(persona.name, color = palette.textPrimary) },
            onClick = {
                chatViewModel.setSelectedPersonaID(persona.id)
                showingPersonaPicker.value = false
            },
        )
    }
}
