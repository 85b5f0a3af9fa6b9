package com.cysatix.android.data

import com.cysatix.android.core.AuthSession
import com.cysatix.android.core.AuthenticatedUser
import com.google.gson.annotations.SerializedName

/**
 * The token endpoint's answer for both grants. expires_at is in epoch seconds; without it the
 * session lasts expires_in seconds from now.
 */
data class SupabaseSessionPayload(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_in") val expiresIn: Long? = null,
    @SerializedName("expires_at") val expiresAt: Long? = null,
    @SerializedName("user") val user: AuthenticatedUser
) {
    fun toSession(): AuthSession = AuthSession(
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiry = expiresAt?.let { it * 1000 } ?: (System.currentTimeMillis() + (expiresIn ?: 3600) * 1000),
        user = user
    )
}
