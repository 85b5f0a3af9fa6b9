/*
 * Gives the dashboard the subscription summary by delegating to fetchSubscription, with no
 * fallback here.
 */
package com.cysatix.android.data

import com.cysatix.android.core.SubscriptionSummary

internal suspend fun RohyService.fetchDashboardSubscription(): SubscriptionSummary = fetchSubscription()
