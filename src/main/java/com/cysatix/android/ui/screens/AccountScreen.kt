/*
 * Builds the account settings screen by collecting the view model's user, auth messages and theme
 * settings, and the account view model's subscription, as Compose state. It lays these out as a
 * scrolling column of cards for account details, appearance, subscription, legal links, onboarding
 * replay and account deletion, with a sign-out button at the bottom. Two remembered flags decide
 * whether the subscription sheet and the delete-account dialog are drawn after the column. The
 * subscription card sets its flag through a callback, the delete card receives its flag's state
 * object directly, and each overlay's onDismiss clears its flag.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@Composable
fun AccountScreen(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    val uriHandler = LocalUriHandler.current
    val user by appViewModel.user.collectAsState()
    val authNotice by appViewModel.authNotice.collectAsState()
    val authError by appViewModel.authError.collectAsState()
    val settings by appViewModel.theme.collectAsState()
    val accountViewModel = appViewModel.accountViewModel
    val subscription by accountViewModel.subscription.collectAsState()
    var showingSubscriptionSheet by remember { mutableStateOf(false) }
    // The flag is kept as a State object rather than only a delegate so it can be handed to
    // AccountDeleteAccount, which can then open the dialog; the next line delegates the same state
    // for reading and for the dismiss reset.
    val showingDeleteAccountDialogState = remember { mutableStateOf(false) }
    var showingDeleteAccountDialog by showingDeleteAccountDialogState
    // Seeded once from settings. Later theme emissions do not replace it, so unsaved edits survive
    // recomposition. Edits come back through this state.
    val customThemeDraft = remember { mutableStateOf(settings.customThemeDraft) }

    BrandedBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each banner is drawn only while its value is non-null, so a notice and an error can
            // show together; the notice uses the theme accent and the error a fixed orange.
            authNotice?.let { MessageBanner(text = it, color = palette.accent) }
            authError?.let { MessageBanner(text = it, color = Color(0xFFFF9800)) }
            // The subtitle falls back to "Unknown" when there is no user or the user has no email.
            PremiumCard("Account", user?.email ?: "Unknown") {
                accountDetails(palette, appViewModel, subscription)
            }
            PremiumCard("Appearance", "Synced with your Rohy AI web account") {
                // The draft is passed as the state object itself so the appearance card can write
                // edits back into it.
                AppearanceCardContent(palette, settings, appViewModel, customThemeDraft)
            }
            PremiumCard("Subscription", "Purchase, restore, or manage your Google Play subscription") {
                // This only raises the flag; the sheet itself is composed below the column.
                subscriptionSettings { showingSubscriptionSheet = true }
            }
            PremiumCard("Trust & legal", "Always available from mobile") {
                AccountLegalLinks(palette, uriHandler, appViewModel)
            }
            PremiumCard("App tutorial", "Replay onboarding whenever you want") {
                AccountReplayOnboarding(palette, appViewModel)
            }
            PremiumCard("Delete Account", "Permanently remove your Rohy AI account and data") {
                AccountDeleteAccount(palette, showingDeleteAccountDialogState)
            }
            // Sign-out runs straight from the click with no confirmation step, unlike deletion,
            // which goes through the dialog.
            Button(
                onClick = { appViewModel.signOut() },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.15f))
            ) { signOutLabel() }
        }
    }

    // Composed outside the scrolling column, so the sheet is not part of the scrolled content, and
    // it leaves composition as soon as the flag is cleared.
    if (showingSubscriptionSheet) {
        SubscriptionSheet(
            viewModel = appViewModel,
            onDismiss = { showingSubscriptionSheet = false }
        )
    }
    // The dialog is shown whenever the delete card or anything else sets the shared state to true,
    // and dismissing resets it.
    if (showingDeleteAccountDialog) {
        DeleteAccountDialog(
            appViewModel = appViewModel,
            onDismiss = { showingDeleteAccountDialog = false }
        )
    }
}
