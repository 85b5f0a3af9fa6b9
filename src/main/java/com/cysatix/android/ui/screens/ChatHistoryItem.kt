package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.ChatThread
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.ChatViewModel

/**
 * One thread of the history sheet; picking it loads the thread and closes the sheet.
 */
@Composable
internal fun ChatHistoryItem(
    index: Int,
    palette: ThemePalette,
    threads: List<ChatThread>,
    chatViewModel: ChatViewModel,
    showingHistorySheet: Boolean,
    onShowingHistorySheetChange: (Boolean) -> Unit,
) {
    val thread = threads[index]
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = showingHistorySheet) {
                chatViewModel.selectThread(thread)
                onShowingHistorySheetChange(false)
            }
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(thread.title, color = palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(
            "${thread.mode.replaceFirstChar { it.uppercase() }} · ${thread.updatedAt}",
            color = palette.textSecondary,
            fontSize = 12.sp,
        )
    }
}
