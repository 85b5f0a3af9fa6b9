/*
 * A Gson-mapped snapshot that defaults to a score of 50 with empty text and lists. isFallback has
 * no @SerializedName, so it maps from a JSON key spelled the same way.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class MentalHealthSnapshot(
    @SerializedName("score") val score: Double = 50.0,
    @SerializedName("summary") val summary: String = "",
    @SerializedName("protective_signals") val protectiveSignals: List<String> = emptyList(),
    @SerializedName("pressure_points") val pressurePoints: List<String> = emptyList(),
    @SerializedName("summary_locked") val summaryLocked: Boolean = false,
    val isFallback: Boolean = false
)
