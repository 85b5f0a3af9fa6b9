/*
 * Holds user profile fields that Gson maps to and from the snake_case JSON keys named in each
 * SerializedName annotation.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so an absent key leaves that field null.
 */
data class UserMetadata(
    @SerializedName("name") val name: String? = null,
    @SerializedName("plan") val plan: String? = null,
    @SerializedName("plan_label") val planLabel: String? = null,
    @SerializedName("has_completed_onboarding") val hasCompletedOnboarding: Boolean? = null,
    @SerializedName("theme") val theme: String? = null,
    @SerializedName("color_mode") val colorMode: String? = null
)
