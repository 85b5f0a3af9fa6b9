/*
 * Shows the plans in a modal bottom sheet, one PremiumCard per tier with PlanCardContent inside.
 * Each tier becomes a PlanOption: FREE gets fixed free wording, the others a Monthly interval and
 * a price line that defers to the store. The card whose tier equals viewModel.currentPlan is
 * passed isCurrent.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.PlanTier
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

/**
 * The plan options, one card each, with the user's plan marked as current. Prices come from the
 * store's billing service, which this build does not include.
 */
@Composable
internal fun SubscriptionSheet(
    viewModel: AppViewModel,
    onDismiss: () -> Unit,
) {
    val palette = LocalThemePalette.current
    // List order is card order, FREE first and PLATINUM last.
    val plans = listOf(PlanTier.FREE, PlanTier.CORE, PlanTier.PERFORMANCE, PlanTier.PLATINUM)
    // Swiping the sheet away or tapping outside it calls onDismiss.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = palette.surface) {
        // verticalScroll lets the four cards fit on short screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text("Choose your plan", color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // The detail line joins the tier's three limits; limits of 5000, 20 and 3 would read
            // 5000 words per month, 20 chat context messages, 3 personas.
            plans.forEach { tier ->
                val option = PlanOption(
                    title = tier.label,
                    interval = if (tier == PlanTier.FREE) "Free forever" else "Monthly",
                    price = if (tier == PlanTier.FREE) "Free" else "Price shown by Google Play",
                    detail = "${tier.limits.inputWords} words per month, ${tier.limits.chatContextMessages} chat context messages, ${tier.limits.personas} personas",
                )
                PremiumCard(title = option.title, subtitle = option.interval) {
                    PlanCardContent(option, palette, isCurrent = viewModel.currentPlan == tier)
                }
            }
        }
    }
}
