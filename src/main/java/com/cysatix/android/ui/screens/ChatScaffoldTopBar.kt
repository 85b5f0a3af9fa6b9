/*
 * Draws the chat header: a bold title and a history icon button that only calls onHistoryClick;
 * the row holds no state.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.theme.ThemePalette

/**
 * The chat title with the button that opens the history sheet.
 */
@Composable
internal fun ChatScaffoldTopBar(
    palette: ThemePalette,
    onHistoryClick: () -> Unit,
) {
    // SpaceBetween with fillMaxWidth puts the title at the start edge and the button at the end
    // edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("AI Chat", color = palette.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        IconButton(onClick = onHistoryClick) {
            // The button has no text, so contentDescription is the label that screen readers and
            // semantics-based tests find it by.
            Icon(Icons.Default.History, contentDescription = "History", tint = palette.accent)
        }
    }
}
