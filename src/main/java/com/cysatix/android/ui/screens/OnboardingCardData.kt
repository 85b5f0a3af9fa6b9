package com.cysatix.android.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One step of the onboarding tour.
 */
internal data class OnboardingCardData(
    val eyebrow: String,
    val title: String,
    val body: String,
    val icon: ImageVector,
    val highlights: List<String>
)
