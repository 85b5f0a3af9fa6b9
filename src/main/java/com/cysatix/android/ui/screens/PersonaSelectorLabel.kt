/*
 * Draws the persona selector's two-line label, restyling both lines on whether a persona ID is
 * set.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.theme.ThemePalette

/**
 * The persona selector's text: the chosen persona's name, or the prompt to choose one.
 */
@Composable
internal fun PersonaSelectorLabel(
    palette: ThemePalette,
    selectedPersonaName: String,
    selectedPersonaID: State<String?>,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Reading selectedPersonaID.value here recomposes the label whenever the ID changes; a
        // null ID shows the wider prompt.
        Text(
            text = if (selectedPersonaID.value != null) "Persona" else "Persona or custom AI",
            color = palette.textSecondary,
            fontSize = 11.sp,
        )
        // The name comes from the caller and is not checked against the ID, so the caller keeps
        // the two in step.
        Text(
            text = selectedPersonaName,
            color = if (selectedPersonaID.value != null) palette.accent else palette.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
