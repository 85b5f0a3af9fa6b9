/*
 * One insight mapped by Gson from snake_case JSON keys, carrying its text, type and creation time.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

/**
 * Flags saved and dismissed default to false when constructed in Kotlin without them.
 */
data class InsightCard(
    @SerializedName("id") val id: String,
    @SerializedName("insight_text") val insightText: String,
    @SerializedName("insight_type") val insightType: String,
    @SerializedName("saved") val saved: Boolean = false,
    @SerializedName("dismissed") val dismissed: Boolean = false,
    @SerializedName("created_at") val createdAt: String
)
