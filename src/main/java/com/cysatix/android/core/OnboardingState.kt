/*
 * Records whether the guided tour was finished and when, with times kept as raw strings, read from
 * snake_case JSON through Gson.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class OnboardingState(
    @SerializedName("has_completed_tour")
    val hasCompletedTour: Boolean = false,
    @SerializedName("tour_completed_at")
    val tourCompletedAt: String? = null,
    @SerializedName("tour_last_replayed_at")
    val tourLastReplayedAt: String? = null
) {
    companion object {
        /**
         * Equal to OnboardingState() with no arguments.
         */
        val EMPTY = OnboardingState(false, null, null)
    }
}
