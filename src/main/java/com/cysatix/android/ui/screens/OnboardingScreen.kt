/*
 * Shows a four-step onboarding tour in Compose. One page index selects which card appears, how
 * many progress segments are filled, and what the text and actions of the buttons are. Continue
 * and Back change only that local index. The tour is left only through
 * appViewModel.completeOnboarding(), which is reached from the button on the last card or the skip
 * link on the first. All colors come from LocalThemePalette, and the page index is held with plain
 * remember rather than rememberSaveable.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

/**
 * The view model is used only to end onboarding. All navigation between steps stays inside this
 * composable.
 */
@Composable
fun OnboardingScreen(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    // The page index must stay within 0..cards.lastIndex. The handlers below keep it there: they
    // increment only when page is below lastIndex and decrement only when page is above 0. Because
    // it is mutable state, every change recomposes the screen.
    var page by remember { mutableStateOf(0) }

    // remember has no keys, so this list is built once when the screen enters composition. Later
    // recompositions triggered by page changes reuse the same instances.
    val cards = remember {
        listOf(
            OnboardingCardData(
                eyebrow = "Capture",
                title = "Journal your real life",
                body = "Write, import files, or scan handwritten pages with the same OCR pipeline used on the website.",
                icon = Icons.Filled.Edit,
                highlights = listOf(
                    "Text, PDF, DOCX, and image imports",
                    "Camera capture for handwritten journals",
                    "Secure sync with your web history"
                )
            ),
            OnboardingCardData(
                eyebrow = "Context",
                title = "Chat with memory",
                body = "Switch between guidance styles and saved personas while keeping plan rules, limits, and context consistent with the web app.",
                icon = Icons.Filled.ChatBubble,
                highlights = listOf(
                    "General, friend, therapist, teacher, and more",
                    "Saved personas travel with your account",
                    "Long-form typing feels native on Android"
                )
            ),
            OnboardingCardData(
                eyebrow = "Reflection",
                title = "Meet your Personality Twin",
                body = "Ask how you tend to decide, cope, and grow over time. The twin is built from your journal and account patterns.",
                icon = Icons.Filled.Psychology,
                highlights = listOf(
                    "Profile-aware answers",
                    "Same underlying model as web",
                    "Built for self-awareness, not guesswork"
                )
            ),
            OnboardingCardData(
                eyebrow = "Clarity",
                title = "Know what your plan unlocks",
                body = "Usage, subscription status, and theme settings stay aligned across platforms so the app never feels out of sync.",
                icon = Icons.Filled.Star,
                highlights = listOf(
                    "Monthly words and plan details",
                    "Shared theme and color mode",
                    "Google Play purchases sync with your account"
                )
            )
        )
    }

    // This indexing cannot go out of range as long as page keeps the bounds above. Those bounds
    // depend on cards.lastIndex, so adding or removing cards needs no other edit.
    val currentCard = cards[page]

    BrandedBackground {
        // The whole column scrolls so the bottom controls can still be reached when the content is
        // taller than the screen. Padding is applied before verticalScroll, so the 24dp inset sits
        // outside the scrolling area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Groups the header and the step card. This group forms the upper child of the outer
            // SpaceBetween column, and the controls form the lower one.
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Welcome to Rohy AI",
                    color = palette.textPrimary,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "A quick tour of how the Android app fits into your reflection workflow.",
                    color = palette.textSecondary,
                    fontSize = 15.sp
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The step label is one-based while page is zero-based. For example, page 0 gives
                // "Step 1 of 4" and page 3 gives "Step 4 of 4".
                PremiumCard(eyebrow = currentCard.eyebrow, title = "Step ${page + 1} of ${cards.size}") {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This is a fixed 56dp rounded tile that centers the card's icon. The
                        // background is drawn after clipping, so it follows the 18dp corners.
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(palette.surfaceSecondary),
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon has a null contentDescription, so accessibility services
                            // treat it as decorative. The title and body text beside it carry the
                            // meaning.
                            Icon(
                                imageVector = currentCard.icon,
                                contentDescription = null,
                                modifier = Modifier.size(28.dp),
                                tint = palette.accent
                            )
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(currentCard.title, color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(currentCard.body, color = palette.textSecondary, fontSize = 14.sp)
                        }
                    }

                    Spacer(modifier = Modifier.height(12.dp))

                    // Highlights are spaced 12dp below the icon row and 8dp apart from each other.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each highlight string becomes one row with a check icon. Every card here
                        // has three, but any list length renders.
                        currentCard.highlights.forEach { highlight ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = palette.accent
                                )
                                Text(highlight, color = palette.textPrimary, fontSize = 14.sp)
                            }
                        }
                    }
                }
            }

            Column(
                modifier = Modifier.padding(top = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Draws the progress bar as one segment per card. With 8dp gaps, adding a card
                // adds a segment automatically.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each segment has weight 1f, so all segments share the row width equally. A
                    // segment is filled when index <= page, so page 1 fills segments 0 and 1: two
                    // of four.
                    cards.indices.forEach { index ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(6.dp)
                                .clip(CircleShape)
                                .background(if (index <= page) palette.accent else palette.surfaceSecondary)
                        )
                    }
                }

                // The label and the action are both decided by the same page == cards.lastIndex
                // test, so they always agree. On page 3 of a four-card list, lastIndex is 3, so
                // the button reads "Start using Rohy AI" and finishes the tour.
                PrimaryButton(
                    text = if (page == cards.lastIndex) "Start using Rohy AI" else "Continue",
                    onClick = {
                        if (page == cards.lastIndex) {
                            // Finishing is delegated to the view model, and page is left
                            // unchanged. Whatever follows the tour is decided outside this screen.
                            appViewModel.completeOnboarding()
                        } else {
                            // Only reached when page is below lastIndex, so the new value is at
                            // most lastIndex.
                            page += 1
                        }
                    }
                )

                // SpaceBetween pushes the skip/back link to the left edge and the replay hint to
                // the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One clickable text acts as Skip on the first card and as Back on later
                    // cards. Skipping calls the same completeOnboarding() as finishing, so both
                    // exits lead to the same result.
                    Text(
                        text = if (page == 0) "Skip for now" else "Back",
                        color = palette.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable {
                            // This check matches the label test above, so the visible text always
                            // describes the action taken.
                            if (page == 0) {
                                appViewModel.completeOnboarding()
                            } else {
                                // Only reached when page is at least 1, so page never drops below
                                // 0.
                                page -= 1
                            }
                        }
                    )
                    // This text is informational only. It has no click handler, and no replay
                    // action is wired on this screen.
                    Text(
                        text = "You can replay this later from Account.",
                        color = palette.textSecondary,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
