/*
 * Renders one chat message as a rounded bubble. Messages whose role is exactly "user" sit on the
 * right with an accent gradient and white text. Every other role sits on the left on the theme
 * surface color with a border. Colors come from LocalThemePalette, so the composition must provide
 * a palette. An optional timestamp is shown under the bubble and aligned to the same side.
 */
package com.cysatix.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.core.ChatMessage
import com.cysatix.android.ui.theme.LocalThemePalette

@Composable
fun ChatBubble(
    message: ChatMessage,
    modifier: Modifier = Modifier
) {
    val palette = LocalThemePalette.current
    // Any other role string, including "User" in a different case, is drawn as a non-user message.
    val isUser = message.role == "user"
    val alignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart

    val bubbleBackground = if (isUser) {
        Brush.linearGradient(listOf(palette.accent, palette.accentSecondary))
    } else {
        // A two-stop gradient of one color gives both branches a Brush, so one background call
        // serves both kinds of bubble.
        Brush.linearGradient(listOf(palette.surface, palette.surface))
    }

    val textColor = if (isUser) Color.White else palette.textPrimary
    // A transparent color keeps the same border step for both kinds of bubble while hiding it on
    // user bubbles.
    val borderColor = if (isUser) Color.Transparent else palette.border

    // The outer box fills the width so that contentAlignment can push the bubble to either edge.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        contentAlignment = alignment
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .background(
                        brush = bubbleBackground,
                        shape = RoundedCornerShape(22.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(22.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(
                    text = message.content,
                    color = textColor,
                    fontSize = 15.sp,
                    textAlign = if (isUser) TextAlign.End else TextAlign.Start
                )
            }

            // createdAt is shown as given, with no formatting; a null value leaves out the
            // timestamp line.
            message.createdAt?.let { time ->
                Text(
                    text = time,
                    color = palette.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
