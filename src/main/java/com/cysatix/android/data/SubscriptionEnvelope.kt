package com.cysatix.android.data

import com.cysatix.android.core.SubscriptionSummary

internal data class SubscriptionEnvelope(
    val subscription: SubscriptionSummary
)
