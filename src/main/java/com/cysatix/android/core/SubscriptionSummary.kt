/*
 * Carries a subscription's state, decoded from snake_case JSON keys, with optional billing
 * details.
 */
package com.cysatix.android.core

import com.google.gson.annotations.SerializedName

data class SubscriptionSummary(
    @SerializedName("plan_key") val planKey: String,
    @SerializedName("plan_label") val planLabel: String,
    @SerializedName("status") val status: String,
    @SerializedName("billing_interval") val billingInterval: String? = null,
    @SerializedName("current_period_end") val currentPeriodEnd: String? = null,
    @SerializedName("cancel_at_period_end") val cancelAtPeriodEnd: Boolean = false
) {
    /**
     * Recomputed on each read from planKey, so a copy with a new key yields its plan.
     */
    val plan: PlanTier
        get() = PlanTier.fromWebValue(planKey)
}
