/*
 * Color modes, each with a stored value and a display label.
 */
package com.cysatix.android.core

enum class ThemeColorMode(val rawValue: String, val label: String) {
    DARK("dark", "Dark"),
    LIGHT("light", "Light"),
    SYSTEM("system", "System");

    companion object {
        /**
         * Matches rawValue ignoring case; null or unknown input yields DARK.
         */
        fun fromString(value: String?): ThemeColorMode = entries.firstOrNull { it.rawValue.equals(value, ignoreCase = true) } ?: DARK
    }
}
