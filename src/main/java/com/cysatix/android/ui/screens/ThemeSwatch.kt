/*
 * Draws one theme choice: a small dot in that theme's accent colour above the theme's label.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.ThemeSettings
import com.cysatix.android.ui.theme.ThemePalette

/**
 * One theme tile: a dot in the theme's accent colour over its name.
 */
@Composable
internal fun ThemeSwatch(
    palette: ThemePalette,
    themeID: ThemeID,
) {
    // A whole palette is built for themeID with isDark forced true just to read its accent, so the
    // dot shows the dark variant whatever mode is active; the label uses the current palette.
    val accent = ThemePalette.from(ThemeSettings(currentThemeRaw = themeID.rawValue), isDark = true).accent
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // CircleShape in background clips the 22dp fill to a round dot.
        Box(modifier = Modifier.size(22.dp).background(accent, CircleShape))
        Text(themeID.label, color = palette.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
