/*
 * Wraps a single OnboardingState in an object with one onboarding field.
 */
package com.cysatix.android.data

import com.cysatix.android.core.OnboardingState

internal data class OnboardingEnvelope(
    val onboarding: OnboardingState
)
