/*
 * Renders the signed-in user's dashboard from state flows held by an AppViewModel and its
 * dashboardViewModel. DashboardScreen collects the user, snapshot, loading flag and error message,
 * asks for a load on first composition when no snapshot exists, then shows the cards, a loading
 * view or an empty state. DashboardCards turns one snapshot into the plan, mental health, insights
 * and journals cards. DashboardJournalPreview draws each journal row and passes the journal's id
 * up through onNavigateToJournal, so navigation stays with the caller.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.ui.components.BrandedLoadingView
import com.cysatix.android.ui.components.EmptyStateView
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@Composable
fun DashboardScreen(
    appViewModel: AppViewModel,
    onNavigateToJournal: (String) -> Unit
) {
    val palette = LocalThemePalette.current
    // collectAsState recomposes the screen on every emission, and user may be null, which the
    // greeting below handles.
    val user by appViewModel.user.collectAsState()
    val dashboardViewModel = appViewModel.dashboardViewModel
    val snapshot by dashboardViewModel.snapshot.collectAsState()
    val isLoading by dashboardViewModel.isLoading.collectAsState()
    val errorMessage by dashboardViewModel.errorMessage.collectAsState()

    // Load once on first composition unless a snapshot is already available.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this check runs once each time the screen enters
        // composition; returning to the screen with a cached snapshot skips the reload, and a
        // snapshot that later becomes null does not trigger another load.
        if (snapshot == null) {
            dashboardViewModel.load()
        }
    }

    BrandedBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Falls back to "there" when either the user or their first name is null.
                Text(
                    text = "Welcome back, ${user?.firstName ?: "there"}",
                    color = palette.textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Your Android dashboard mirrors the same subscription, usage, and reflection data as Rohy AI on the web.",
                    color = palette.textSecondary,
                    fontSize = 14.sp
                )
            }

            // The banner sits outside the when below, so an error can appear above the cards, the
            // loading view or the empty state alike.
            errorMessage?.let { error ->
                MessageBanner(error, color = Color(0xFFFF9800))
            }

            when {
                // Snapshot is tested before isLoading, so a refresh over existing data keeps the
                // cards on screen instead of swapping to the spinner; the !! is needed because a
                // delegated property cannot be smart-cast.
                snapshot != null -> {
                    DashboardCards(
                        snapshot = snapshot!!,
                        onNavigateToJournal = onNavigateToJournal
                    )
                }
                isLoading -> {
                    BrandedLoadingView(
                        title = "Loading dashboard",
                        subtitle = "Pulling your latest journals, plan, and insights"
                    )
                }
                else -> {
                    // Reached only with no snapshot and no load in progress, for example after a
                    // failed load, where it appears together with the error banner.
                    EmptyStateView(
                        title = "No dashboard data yet",
                        subtitle = "Create your first journal entry to unlock your synced dashboard."
                    )
                }
            }
        }
    }
}

/**
 * Emits several cards straight into the caller's Column, so the 18dp spacing there also separates
 * these cards.
 */
@Composable
private fun DashboardCards(
    snapshot: com.cysatix.android.core.DashboardSnapshot,
    onNavigateToJournal: (String) -> Unit
) {
    val palette = LocalThemePalette.current

    PremiumCard(
        title = "Plan",
        subtitle = snapshot.subscription.planLabel
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decorative only, so it has no content description.
                Icon(Icons.Default.Verified, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.accent)
                // Only the first character is uppercased, so "active" becomes "Active" and
                // "past_due" becomes "Past_due".
                Text(
                    text = snapshot.subscription.status.replaceFirstChar { it.uppercase() },
                    color = palette.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Int.MAX_VALUE marks an uncapped plan: with 1200 words used and a 5000 limit the line
            // reads "Monthly words: 1200 / 5000", while a MAX_VALUE limit reads "1200 /
            // Unlimited".
            Text(
                text = "Monthly words: ${snapshot.usage.monthlyWords} / ${if (snapshot.subscription.plan.limits.inputWords == Int.MAX_VALUE) "Unlimited" else snapshot.subscription.plan.limits.inputWords}",
                color = palette.textPrimary,
                fontSize = 14.sp
            )
            Text(
                text = "Chat input cap: ${snapshot.subscription.plan.limits.chatInputChars} characters",
                color = palette.textSecondary,
                fontSize = 13.sp
            )
        }
    }

    // toInt truncates rather than rounds, so a score of 72.9 shows as "72 / 100".
    PremiumCard(
        title = "Mental health snapshot",
        subtitle = "${snapshot.mentalHealth.score.toInt()} / 100"
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = snapshot.mentalHealth.summary,
                color = palette.textPrimary,
                fontSize = 14.sp
            )
            // The summary above is still shown when locked; this line only adds the upgrade note
            // beneath it.
            if (snapshot.mentalHealth.summaryLocked) {
                Text(
                    text = "Choose a paid subscription to unlock the full daily summary.",
                    color = palette.textSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }

    // The whole insights card is left out when the list is empty, unlike the journals card below.
    if (snapshot.insights.isNotEmpty()) {
        // The subtitle counts every insight while only the first three are drawn, so five insights
        // read "5 cards" above three rows.
        PremiumCard(
            title = "Recent insights",
            subtitle = "${snapshot.insights.size} cards"
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                snapshot.insights.take(3).forEach { card ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = palette.surfaceSecondary
                    ) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text(
                                text = card.insightType.replaceFirstChar { it.uppercase() },
                                color = palette.textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = card.insightText,
                                color = palette.textSecondary,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
        }
    }

    // Always shown; with no journals it reads "0 synced" over an empty column.
    PremiumCard(
        title = "Latest journals",
        subtitle = "${snapshot.recentJournals.size} synced"
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // At most six previews are drawn, though the subtitle counts them all; each click
            // hands that journal's id to onNavigateToJournal.
            snapshot.recentJournals.take(6).forEach { journal ->
                DashboardJournalPreview(
                    journal = journal,
                    onClick = { onNavigateToJournal(journal.id) }
                )
            }
        }
    }
}

@Composable
private fun DashboardJournalPreview(
    journal: JournalEntry,
    onClick: () -> Unit
) {
    val palette = LocalThemePalette.current

    // clickable comes before padding, so the 4dp vertical padding is inside the tappable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the text column the width left after the chevron, so long titles and
        // content ellipsize instead of pushing the icon off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A null, empty or whitespace-only title all fall back to "Untitled journal".
            Text(
                text = journal.title?.takeIf { it.isNotBlank() } ?: "Untitled journal",
                color = palette.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // Blank content, including whitespace only, is shown as "(Empty entry)".
            Text(
                text = journal.content.ifBlank { "(Empty entry)" },
                color = palette.textSecondary,
                fontSize = 14.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            // createdAt is displayed exactly as stored, with no date formatting.
            Text(
                text = journal.createdAt,
                color = palette.textSecondary.copy(alpha = 0.7f),
                fontSize = 12.sp
            )
        }
        // Decorative affordance with no content description; the top padding lines it up with the
        // title at the top of the row.
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier.padding(top = 4.dp),
            tint = palette.textSecondary.copy(alpha = 0.8f)
        )
    }
}
