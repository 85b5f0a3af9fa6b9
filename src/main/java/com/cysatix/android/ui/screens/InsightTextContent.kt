package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.InsightCard
import com.cysatix.android.ui.theme.ThemePalette

// Content block of a dashboard insight card: the card's insight text in the palette's primary text color.
internal fun InsightTextContent(card: InsightCard, palette: ThemePalette): @Composable () -> Unit = {
    Text(card.insightText, Modifier.padding(12.dp), color = palette.textPrimary, fontSize = 14.sp)
}
