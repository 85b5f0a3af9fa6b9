/*
 * Exposes the theme palette to composables, defaulting to ThemePalette.FALLBACK without a
 * provider.
 */
package com.cysatix.android.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

val LocalThemePalette = staticCompositionLocalOf { ThemePalette.FALLBACK }
