/*
 * Builds the app's color set for the UI from the saved theme settings. The `from` method picks one
 * of eleven built-in color schemes, or the user's custom draft, by theme ID and by whether dark
 * mode is on. It then passes hex strings to the `lightPreset` or `darkPreset` factories. Those
 * factories derive the surface, border and text colors with fixed alpha rules. The `parseHex` and
 * `blendHex` helpers turn the strings into Compose colors, and blend custom colors toward white
 * for light mode.
 */
package com.cysatix.android.ui.theme

import androidx.compose.ui.graphics.Color
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.ThemeSettings

/**
 * Immutable set of ten Compose colors; callers read fields by role, and `copy` can vary single
 * entries.
 */
data class ThemePalette(
    val background: Color,
    val backgroundSecondary: Color,
    val surface: Color,
    val surfaceSecondary: Color,
    val accent: Color,
    val accentSecondary: Color,
    val warmAccent: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val border: Color
) {
    companion object {
        /**
         * A fixed light palette built without any settings; its surface and border are translucent
         * white rather than opaque colors.
         */
        val FALLBACK = ThemePalette(
            background = parseHex("#F6FBFF"),
            backgroundSecondary = parseHex("#DDF2F7"),
            surface = Color.White.copy(alpha = 0.68f),
            surfaceSecondary = Color.White.copy(alpha = 0.44f),
            accent = parseHex("#1FBAFC"),
            accentSecondary = parseHex("#0EA5E9"),
            warmAccent = parseHex("#FDBA74"),
            textPrimary = Color(0xFF14161B),
            textSecondary = Color(0xFF4B5563),
            border = Color.White.copy(alpha = 0.35f)
        )

        /**
         * Handles light mode first with an early return, so the second `when` only ever runs for
         * dark mode. Neither `when` has an `else`, so every `ThemeID` value needs a branch in
         * both.
         */
        fun from(settings: ThemeSettings, isDark: Boolean): ThemePalette {
            if (!isDark) {
                return when (settings.currentTheme) {
                    // In light mode even the `DARK` ID maps to a light palette. Only its accent
                    // colors differ from the other presets.
                    ThemeID.DARK -> lightPreset("#F7FAFF", "#DDEAFE", "#FFFFFF", "#1F6FEB", "#0EA5E9", "#FB923C")
                    ThemeID.OCEAN -> lightPreset("#EFF8FF", "#D6EEFF", "#FFFFFF", "#0284C7", "#0EA5E9", "#67E8F9")
                    ThemeID.FOREST -> lightPreset("#F1FAF1", "#DBF3E0", "#FFFFFF", "#15803D", "#22C55E", "#84CC16")
                    ThemeID.SUNSET -> lightPreset("#FFF4EB", "#FFE0C7", "#FFFFFF", "#EA580C", "#F97316", "#FDBA74")
                    ThemeID.ROSE -> lightPreset("#FFF1F6", "#FFD9E9", "#FFFFFF", "#DB2777", "#EC4899", "#FDA4AF")
                    ThemeID.MIDNIGHT -> lightPreset("#F3F4FF", "#E2E7FF", "#FFFFFF", "#4F46E5", "#6366F1", "#A5B4FC")
                    ThemeID.AURORA -> lightPreset("#EEFFFB", "#CCF7F2", "#FFFFFF", "#0F766E", "#14B8A6", "#67E8F9")
                    ThemeID.LAVENDER -> lightPreset("#F8F2FF", "#ECDDFF", "#FFFFFF", "#9333EA", "#A855F7", "#C4B5FD")
                    ThemeID.EMBER -> lightPreset("#FFF3F2", "#FFD9D6", "#FFFFFF", "#DC2626", "#EF4444", "#FB7185")
                    ThemeID.ARCTIC -> lightPreset("#F1FBFF", "#D9F7FF", "#FFFFFF", "#0891B2", "#22D3EE", "#93C5FD")
                    ThemeID.CYBERPUNK -> lightPreset("#FBF4FF", "#F3D9FF", "#FFFFFF", "#C026D3", "#D946EF", "#E879F9")
                    // The custom draft's colors are used as given for accents but lightened for
                    // the backgrounds. For example, a background of `#000000` blended 0.88 toward
                    // white gives 0.88×255 = 224.4, truncated to 224, so the result is `#E0E0E0`.
                    ThemeID.CUSTOM -> {
                        val custom: CustomTheme = settings.customThemeDraft
                        lightPreset(
                            background = blendHex(custom.background, "#FFFFFF", 0.88f),
                            backgroundSecondary = blendHex(custom.secondary, "#FFFFFF", 0.72f),
                            surface = "#FFFFFF",
                            accent = custom.accent,
                            accentSecondary = custom.primary,
                            warmAccent = custom.secondary
                        )
                    }
                }
            }

            return when (settings.currentTheme) {
                // `DARK` is built inline instead of with `darkPreset`. Its surfaces are
                // translucent white (0.08 and 0.12 alpha) rather than a tint of the secondary
                // background, and its border is 0.12 alpha instead of 0.14.
                ThemeID.DARK -> ThemePalette(
                    background = parseHex("#0A0A0A"),
                    backgroundSecondary = parseHex("#161827"),
                    surface = Color.White.copy(alpha = 0.08f),
                    surfaceSecondary = Color.White.copy(alpha = 0.12f),
                    accent = parseHex("#1FBAFC"),
                    accentSecondary = parseHex("#0EA5E9"),
                    warmAccent = parseHex("#7DD3FC"),
                    textPrimary = Color.White,
                    textSecondary = Color.White.copy(alpha = 0.72f),
                    border = Color.White.copy(alpha = 0.12f)
                )
                ThemeID.OCEAN -> darkPreset("#0C1929", "#122A45", "#38BDF8", "#0EA5E9", "#67E8F9")
                ThemeID.FOREST -> darkPreset("#0F1410", "#18261A", "#4ADE80", "#22C55E", "#A3E635")
                ThemeID.SUNSET -> darkPreset("#1C1410", "#382015", "#FB923C", "#F97316", "#FDBA74")
                ThemeID.ROSE -> darkPreset("#1A1214", "#33181F", "#F472B6", "#EC4899", "#FDA4AF")
                ThemeID.MIDNIGHT -> darkPreset("#0D0D1A", "#1B1D35", "#818CF8", "#6366F1", "#A5B4FC")
                ThemeID.AURORA -> darkPreset("#0A1A18", "#123630", "#2DD4BF", "#14B8A6", "#67E8F9")
                ThemeID.LAVENDER -> darkPreset("#16101E", "#2A1C38", "#C084FC", "#A855F7", "#DDD6FE")
                ThemeID.EMBER -> darkPreset("#1A0D0A", "#331713", "#EF4444", "#DC2626", "#FB7185")
                ThemeID.ARCTIC -> darkPreset("#0F1720", "#1F2937", "#67E8F9", "#22D3EE", "#BAE6FD")
                ThemeID.CYBERPUNK -> darkPreset("#120D18", "#291B39", "#E879F9", "#D946EF", "#C084FC")
                // The custom draft's strings go in unblended. The secondary color fills both the
                // background-secondary slot and the warm-accent slot.
                ThemeID.CUSTOM -> {
                    val custom: CustomTheme = settings.customThemeDraft
                    darkPreset(
                        custom.background,
                        custom.secondary,
                        custom.accent,
                        custom.primary,
                        custom.secondary
                    )
                }
            }
        }

        /**
         * Dark palettes derive their surface from the secondary background at 46% alpha. Text and
         * border are white at fixed alphas, so only five inputs are needed.
         */
        private fun darkPreset(
            background: String,
            backgroundSecondary: String,
            accent: String,
            accentSecondary: String,
            warmAccent: String
        ): ThemePalette {
            return ThemePalette(
                background = parseHex(background),
                backgroundSecondary = parseHex(backgroundSecondary),
                surface = parseHex(backgroundSecondary).copy(alpha = 0.46f),
                surfaceSecondary = Color.White.copy(alpha = 0.08f),
                accent = parseHex(accent),
                accentSecondary = parseHex(accentSecondary),
                warmAccent = parseHex(warmAccent),
                textPrimary = Color.White,
                textSecondary = Color.White.copy(alpha = 0.72f),
                border = Color.White.copy(alpha = 0.14f)
            )
        }

        /**
         * Light palettes take an explicit surface drawn at 92% alpha. The secondary surface is the
         * secondary background at 35% alpha, and text uses fixed dark grays.
         */
        private fun lightPreset(
            background: String,
            backgroundSecondary: String,
            surface: String,
            accent: String,
            accentSecondary: String,
            warmAccent: String
        ): ThemePalette {
            return ThemePalette(
                background = parseHex(background),
                backgroundSecondary = parseHex(backgroundSecondary),
                surface = parseHex(surface).copy(alpha = 0.92f),
                surfaceSecondary = parseHex(backgroundSecondary).copy(alpha = 0.35f),
                accent = parseHex(accent),
                accentSecondary = parseHex(accentSecondary),
                warmAccent = parseHex(warmAccent),
                textPrimary = Color(0xFF14161B),
                textSecondary = Color(0xFF4B5563),
                border = Color.Black.copy(alpha = 0.08f)
            )
        }

        /**
         * Public so other code can convert the same hex strings. The leading '#' is optional.
         */
        fun parseHex(hex: String): Color {
            val cleaned = hex.removePrefix("#").trim()
            // Lengths other than 3, 6 or 8 yield opaque `#0A0A0A`. Digits are read with radix 16,
            // so a non-hex character at a valid length throws `NumberFormatException` from `toInt`
            // or `toLong`.
            val argb = when (cleaned.length) {
                // In shorthand form each digit is doubled, so `1AF` becomes 0x11, 0xAA and 0xFF,
                // and alpha is forced to 0xFF.
                3 -> {
                    val r = cleaned[0].toString().repeat(2).toInt(16)
                    val g = cleaned[1].toString().repeat(2).toInt(16)
                    val b = cleaned[2].toString().repeat(2).toInt(16)
                    (0xFF shl 24) or (r shl 16) or (g shl 8) or b
                }
                // Six digits have no alpha, so 0xFF is ORed into the top byte. For example,
                // `1FBAFC` becomes 0xFF1FBAFC.
                6 -> 0xFF000000.toInt() or cleaned.toInt(16)
                // Eight digits are read as AARRGGBB through `Long`, because values such as `FF...`
                // exceed `Int.MAX_VALUE`. `toInt()` then keeps the low 32 bits.
                8 -> cleaned.toLong(16).toInt()
                else -> 0xFF0A0A0A.toInt()
            }
            return Color(argb)
        }

        /**
         * Linear interpolation per channel: an amount of 0 returns `base` and 1 returns `other`.
         * Alpha is dropped, so the result is always a six-digit opaque string that `parseHex` can
         * read back.
         */
        private fun blendHex(base: String, other: String, amount: Float): String {
            val c1 = parseHex(base)
            val c2 = parseHex(other)
            // Clamping keeps each channel within 0..1 even if `amount` lies outside that range.
            val r = (c1.red + (c2.red - c1.red) * amount).coerceIn(0f, 1f)
            val g = (c1.green + (c2.green - c1.green) * amount).coerceIn(0f, 1f)
            val b = (c1.blue + (c2.blue - c1.blue) * amount).coerceIn(0f, 1f)
            // Truncation rather than rounding, so 224.9 becomes 224.
            val ir = (r * 255).toInt()
            val ig = (g * 255).toInt()
            val ib = (b * 255).toInt()
            return "#%02X%02X%02X".format(ir, ig, ib)
        }
    }
}
