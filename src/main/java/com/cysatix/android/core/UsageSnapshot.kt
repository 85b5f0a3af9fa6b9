/*
 * Monthly word and token counts plus reset time, mapped from snake_case JSON keys.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class UsageSnapshot(
    @SerializedName("monthly_words") val monthlyWords: Int = 0,
    @SerializedName("monthly_tokens") val monthlyTokens: Int = 0,
    @SerializedName("reset_at") val resetAt: String = ""
)
