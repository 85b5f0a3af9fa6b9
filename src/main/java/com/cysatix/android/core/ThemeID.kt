/*
 * Lists selectable themes by stored value and display label; DARK is shown as "Default".
 */
package com.cysatix.android.core

enum class ThemeID(val rawValue: String, val label: String) {
    DARK("dark", "Default"),
    OCEAN("ocean", "Ocean"),
    FOREST("forest", "Forest"),
    SUNSET("sunset", "Sunset"),
    ROSE("rose", "Rose"),
    MIDNIGHT("midnight", "Midnight"),
    AURORA("aurora", "Aurora"),
    LAVENDER("lavender", "Lavender"),
    EMBER("ember", "Ember"),
    ARCTIC("arctic", "Arctic"),
    CYBERPUNK("cyberpunk", "Cyberpunk"),
    CUSTOM("custom", "Custom");

    companion object {
        /**
         * Parsing ignores case, so "OCEAN" gives OCEAN; null, blank or unmatched values fall back
         * to DARK.
         */
        fun fromString(value: String?): ThemeID = entries.firstOrNull { it.rawValue.equals(value, ignoreCase = true) } ?: DARK
    }
}
