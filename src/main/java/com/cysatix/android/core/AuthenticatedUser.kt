package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class AuthenticatedUser(
    @SerializedName("id") val id: String,
    @SerializedName("email") val email: String? = null,
    @SerializedName("user_metadata") val metadata: UserMetadata = UserMetadata()
) {
    val plan: PlanTier
        get() = PlanTier.fromWebValue(metadata.plan)

    /** The first word of the metadata name; null when no name is set. */
    val firstName: String?
        get() = metadata.name?.trim()?.split(Regex("\\s+"))?.firstOrNull()?.takeIf { it.isNotEmpty() }
}
