package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.PlanTier
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.components.paletteFieldColors
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.ChatViewModel

/**
 * The message field and Send. Typing stops at the plan's chat input cap.
 */
@Composable
internal fun ChatScaffoldBottomBar(
    palette: ThemePalette,
    currentPlan: PlanTier,
    input: String,
    chatViewModel: ChatViewModel,
    isSending: Boolean,
) {
    val cap = currentPlan.limits.chatInputChars
    Surface(color = palette.surface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = input,
                onValueChange = { chatViewModel.setInput(it.take(cap)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Message Rohy AI", color = palette.textSecondary) },
                maxLines = 5,
                shape = RoundedCornerShape(16.dp),
                colors = paletteFieldColors(palette),
            )
            Text("${input.length} / $cap characters", color = palette.textSecondary, fontSize = 11.sp)
            PrimaryButton(
                text = "Send",
                onClick = { chatViewModel.send() },
                enabled = input.isNotBlank() && !isSending,
                isLoading = isSending,
            )
        }
    }
}
