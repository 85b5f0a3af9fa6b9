/*
 * Renders one subscription plan's body as a vertical stack: the option's price and detail, a fixed
 * billing note, and an action button whose label and enabled state depend on whether this plan is
 * the current one.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.theme.ThemePalette

@Composable
internal fun PlanCardContent(
    option: PlanOption,
    palette: ThemePalette,
    isCurrent: Boolean
) {
    // Children are separated by 10 dp and aligned to the start edge.
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = option.price,
            color = palette.textPrimary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = option.detail,
            color = palette.textSecondary,
            fontSize = 13.sp
        )
        // This note is the same for every option and does not vary with isCurrent.
        Text(
            text = "Auto-renewable subscription. Billed through Google Play and can be canceled anytime in Play Store settings.",
            color = palette.textSecondary,
            fontSize = 11.sp
        )
        // With isCurrent true the button reads "Current plan" and is disabled; with false it reads
        // "Subscribe" and is enabled.
        PrimaryButton(
            text = if (isCurrent) "Current plan" else "Subscribe",
            onClick = {},
            enabled = !isCurrent
        )
    }
}
