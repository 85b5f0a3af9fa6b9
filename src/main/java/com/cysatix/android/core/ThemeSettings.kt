/*
 * Decodes theme preferences from JSON and turns the raw strings and permission flags into typed
 * values. Raw theme and mode strings parse through each enum's fromString, so unknown values fall
 * back to DARK.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class ThemeSettings(
    @SerializedName("customThemesAllowed") val customThemesAllowed: Boolean = false,
    @SerializedName("platinumCustomThemeAllowed") val platinumCustomThemeAllowed: Boolean = false,
    @SerializedName("currentTheme") val currentThemeRaw: String = "dark",
    @SerializedName("colorMode") val colorModeRaw: String = "dark",
    @SerializedName("customTheme") val customTheme: CustomTheme? = null
) {
    val currentTheme: ThemeID get() = ThemeID.fromString(currentThemeRaw)
    val colorMode: ThemeColorMode get() = ThemeColorMode.fromString(colorModeRaw)

    /**
     * Built fresh on each read: DARK always comes first, the ten presets are added only with
     * customThemesAllowed, and CUSTOM comes last only with platinumCustomThemeAllowed. The two
     * flags are independent, e.g. platinum alone gives [DARK, CUSTOM].
     */
    val availableThemes: List<ThemeID>
        get() {
            val themes = mutableListOf(ThemeID.DARK)
            if (customThemesAllowed) {
                themes += listOf(
                    ThemeID.OCEAN,
                    ThemeID.FOREST,
                    ThemeID.SUNSET,
                    ThemeID.ROSE,
                    ThemeID.MIDNIGHT,
                    ThemeID.AURORA,
                    ThemeID.LAVENDER,
                    ThemeID.EMBER,
                    ThemeID.ARCTIC,
                    ThemeID.CYBERPUNK
                )
            }
            if (platinumCustomThemeAllowed) themes += ThemeID.CUSTOM
            return themes
        }

    /**
     * Never null; uses CustomTheme.FALLBACK when customTheme is null.
     */
    val customThemeDraft: CustomTheme get() = customTheme ?: CustomTheme.FALLBACK

    companion object {
        val DEFAULT = ThemeSettings()
    }
}
