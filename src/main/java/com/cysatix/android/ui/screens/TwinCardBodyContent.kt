/*
 * Shows the fixed explanatory paragraph inside the twin premium card, in 14 sp text with the
 * palette's primary text color.
 */
package com.cysatix.android.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.theme.ThemePalette

@Composable
internal fun TwinCardBodyContent(
    palette: ThemePalette,
) {
    Text(
        "Ask how you tend to decide, respond under stress, or grow over time. This mirrors the same Rohy AI profile logic you use on the web.",
        color = palette.textPrimary,
        fontSize = 14.sp,
    )
}
