package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.SubscriptionSummary
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

/**
 * The Account card's lines: the user's name and plan, and the subscription from
 * AccountViewModel; before it loads, the plan comes from the user's metadata.
 */
@Composable
internal fun ColumnScope.accountDetails(
    palette: ThemePalette,
    appViewModel: AppViewModel,
    subscription: SubscriptionSummary?,
) {
    val user by appViewModel.user.collectAsState()
    Text("Name: ${user?.metadata?.name ?: "Not set"}", color = palette.textPrimary, fontSize = 14.sp)
    Text(
        "Plan: ${subscription?.planLabel ?: appViewModel.currentPlan.label}",
        color = palette.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
    subscription?.let { summary ->
        Text("Status: ${summary.status.replaceFirstChar { it.uppercase() }}", color = palette.textSecondary, fontSize = 13.sp)
        summary.billingInterval?.let { Text("Billing: $it", color = palette.textSecondary, fontSize = 13.sp) }
        summary.currentPeriodEnd?.let { end ->
            val verb = if (summary.cancelAtPeriodEnd) "Ends" else "Renews"
            Text("$verb: $end", color = palette.textSecondary, fontSize = 13.sp)
        }
    }
}

/** The Subscription card's button, which opens the plan sheet. */
@Composable
internal fun ColumnScope.subscriptionSettings(onOpenPlans: () -> Unit) {
    PrimaryButton(text = "View plans", onClick = onOpenPlans)
}

/** The text of the Account screen's sign-out button. */
@Composable
internal fun signOutLabel() {
    Text("Sign out", color = Color.Red, fontWeight = FontWeight.Bold)
}
