/*
 * Holds four theme colours as hex strings, each with its own default.
 */
package com.cysatix.android.core

data class CustomTheme(
    val primary: String = "#FF5733",
    val secondary: String = "#33FF57",
    val accent: String = "#3357FF",
    val background: String = "#1A1A2E"
) {
    companion object {
        /**
         * Shared instance that uses every default colour.
         */
        val FALLBACK = CustomTheme()
    }
}
