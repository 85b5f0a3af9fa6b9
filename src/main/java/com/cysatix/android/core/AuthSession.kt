package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

/**
 * expiry is in epoch milliseconds; SessionStore keeps this class as JSON.
 */
data class AuthSession(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expiry") val expiry: Long,
    @SerializedName("user") val user: AuthenticatedUser
) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expiry
}
