package com.cysatix.android.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * This is private, so only code in this file can create onboarding cards.
 */
private data class OnboardingCardData(
    val eyebrow: String,
    val title: String,
    val body: String,
    val icon: ImageVector,
    val highlights: List<String>
)
