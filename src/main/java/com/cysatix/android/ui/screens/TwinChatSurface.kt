/*
 * Wraps the twin chat form in an elevated, palette-colored surface and passes all four arguments
 * through unchanged.
 */
package com.cysatix.android.ui.screens

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.TwinViewModel

@Composable
internal fun TwinChatSurface(
    palette: ThemePalette,
    input: State<String>,
    twinViewModel: TwinViewModel,
    isSending: State<Boolean>,
) {
    // Tonal and shadow elevation are both 8 dp, which lifts the form above its surroundings.
    Surface(color = palette.surface, tonalElevation = 8.dp, shadowElevation = 8.dp) {
        TwinChatFormContent(palette, input, twinViewModel, isSending)
    }
}
