/*
 * Defines a closed set of five navigation destinations as singleton objects, each pairing a route
 * string with a display title and a Material icon.
 */
package com.cysatix.android.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

// ── Navigation destinations ───────────────────────────────────────────────────

sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    /**
     * Each route is its title in lowercase, e.g. Dashboard gets "dashboard"; two objects sharing a
     * route could not be told apart by route alone.
     */
    object Dashboard : Screen("dashboard", "Dashboard", Icons.Default.GridView)
    object Chat      : Screen("chat",      "Chat",      Icons.Default.Chat)
    object Journals  : Screen("journals",  "Journals",  Icons.Default.Book)
    object Twin      : Screen("twin",      "Twin",      Icons.Default.Psychology)
    object Account   : Screen("account",   "Account",   Icons.Default.Settings)
}
