/*
 * Bundles one plan's limits: the Int fields are numeric caps on counts or sizes, and the Booleans
 * switch features on or off.
 */
package com.cysatix.android.core

data class PlanLimits(
    val dailyEntries: Int,
    val personas: Int,
    val inputWords: Int,
    val tokenBudget: Int,
    val chatInputChars: Int,
    val chatContextMessages: Int,
    val chatContextChars: Int,
    val uploads: Boolean,
    val voice: Boolean,
    val mentalHealthSummary: Boolean,
    val chatSpeechToText: Boolean,
    val conversationMode: Boolean,
    val customThemes: Boolean,
    val advancedMode: Boolean
)
