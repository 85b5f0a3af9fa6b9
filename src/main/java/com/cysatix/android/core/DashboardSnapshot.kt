/*
 * Groups subscription, usage and mental-health summaries with insight cards and recent journal
 * entries in one value.
 */
package com.cysatix.android.core

data class DashboardSnapshot(
    val subscription: SubscriptionSummary,
    val usage: UsageSnapshot,
    val mentalHealth: MentalHealthSnapshot,
    val insights: List<InsightCard>,
    val recentJournals: List<JournalEntry>
)
