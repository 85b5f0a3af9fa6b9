package com.cysatix.android.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.theme.LocalThemePalette

/**
 * The app's card: an optional eyebrow, the title, an optional subtitle, then the content.
 */
@Composable
fun PremiumCard(
    title: String,
    subtitle: String? = null,
    eyebrow: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val palette = LocalThemePalette.current
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = palette.surface,
        border = BorderStroke(1.dp, palette.border)
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            eyebrow?.let {
                Text(it.uppercase(), color = palette.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text(title, color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            subtitle?.let { Text(it, color = palette.textSecondary, fontSize = 13.sp) }
            content()
        }
    }
}
