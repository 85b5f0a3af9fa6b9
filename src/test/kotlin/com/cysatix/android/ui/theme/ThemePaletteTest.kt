/*
 * Checks ThemePalette's hex parsing and how it picks colours from ThemeSettings. A named theme
 * gets its light or dark preset, and the custom theme gets the stored custom colours. The checked
 * functions need no Android runner.
 */
package com.cysatix.android.ui.theme

import androidx.compose.ui.graphics.Color
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.ThemeSettings
import org.junit.Assert.assertEquals
import org.junit.Test

class ThemePaletteTest {
    @Test
    fun parseHexReadsThreeSixAndEightDigitsAndFallsBack() {
        // Three digits are each doubled, so #1AF becomes #11AAFF. Six digits get full alpha, and
        // eight are read alpha first.
        assertEquals(Color(0xFF11AAFF), ThemePalette.parseHex("#1AF"))
        assertEquals(Color(0xFF123456), ThemePalette.parseHex("123456"))
        assertEquals(Color(0x80FF0000), ThemePalette.parseHex("#80FF0000"))
        // A five-digit string is not a valid length and gives the fallback colour.
        assertEquals(Color(0xFF0A0A0A), ThemePalette.parseHex("#12345"))
    }

    @Test
    fun fromPicksTheLightOrDarkPresetOfTheTheme() {
        val ocean = ThemeSettings(currentThemeRaw = "ocean")
        val light = ThemePalette.from(ocean, isDark = false)
        assertEquals(Color(0xFFEFF8FF), light.background)
        assertEquals(Color(0xFF0284C7), light.accent)
        assertEquals(Color(0xFF14161B), light.textPrimary)
        val dark = ThemePalette.from(ocean, isDark = true)
        assertEquals(Color(0xFF0C1929), dark.background)
        assertEquals(Color.White, dark.textPrimary)
        // The default dark background is the same colour that invalid hex falls back to.
        assertEquals(Color(0xFF0A0A0A), ThemePalette.from(ThemeSettings.DEFAULT, isDark = true).background)
    }

    @Test
    fun fromUsesTheCustomColoursOnlyForTheCustomTheme() {
        val custom = CustomTheme(primary = "#112233", secondary = "#445566", accent = "#778899", background = "#000000")
        val settings = ThemeSettings(currentThemeRaw = "custom", customTheme = custom)
        val dark = ThemePalette.from(settings, isDark = true)
        // Custom colours map background to background, accent to accent, primary to
        // accentSecondary and secondary to warmAccent.
        assertEquals(Color(0xFF000000), dark.background)
        assertEquals(Color(0xFF778899), dark.accent)
        assertEquals(Color(0xFF112233), dark.accentSecondary)
        assertEquals(Color(0xFF445566), dark.warmAccent)
        // Light mode blends the background 88% toward white: #000000 becomes #E0E0E0.
        assertEquals(Color(0xFFE0E0E0), ThemePalette.from(settings, isDark = false).background)
        // Without a stored custom theme the fallback colours are used.
        assertEquals(Color(0xFF1A1A2E), ThemePalette.from(ThemeSettings(currentThemeRaw = "custom"), isDark = true).background)
    }
}
