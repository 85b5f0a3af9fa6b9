/*
 * Builds the app's Material 3 theme from ThemeSettings by choosing light or dark, deriving a
 * ThemePalette for that mode, mapping it into a color scheme, and providing the same palette
 * through LocalThemePalette to the content.
 */
package com.cysatix.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.cysatix.android.core.ThemeColorMode
import com.cysatix.android.core.ThemeSettings

@Composable
fun RohyTheme(
    settings: ThemeSettings = ThemeSettings.DEFAULT,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device's dark setting, while LIGHT and DARK ignore it.
    val darkTheme = when (settings.colorMode) {
        ThemeColorMode.SYSTEM -> isSystemInDarkTheme()
        ThemeColorMode.LIGHT -> false
        ThemeColorMode.DARK -> true
    }
    val palette = ThemePalette.from(settings = settings, isDark = darkTheme)
    // Both branches set the same roles from the palette, so the light or dark builder only decides
    // the defaults for roles left unset, such as tertiary or error.
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary = palette.accent,
            onPrimary = palette.textPrimary,
            secondary = palette.accentSecondary,
            background = palette.background,
            surface = palette.surface,
            onSurface = palette.textPrimary,
        )
    } else {
        lightColorScheme(
            primary = palette.accent,
            onPrimary = palette.textPrimary,
            secondary = palette.accentSecondary,
            background = palette.background,
            surface = palette.surface,
            onSurface = palette.textPrimary,
        )
    }
    // Content can read palette values directly alongside MaterialTheme.colorScheme.
    CompositionLocalProvider(LocalThemePalette provides palette) {
        MaterialTheme(
            colorScheme = colorScheme,
            content = content,
        )
    }
}
