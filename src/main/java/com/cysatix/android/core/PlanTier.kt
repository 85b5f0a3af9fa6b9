/*
 * Pairs each subscription tier with a display label and a fixed PlanLimits bundle, and converts a
 * tier string from the web into a tier. The limits are built once as enum constants, so every
 * caller shares the same instances. From FREE through PLATINUM no cap ever shrinks. ADMIN uses
 * Int.MAX_VALUE for its four counting caps but keeps finite chat limits.
 */
package com.cysatix.android.core

enum class PlanTier(
    val label: String,
    val limits: PlanLimits
) {
    /**
     * fromWebValue returns this tier for null, blank or unrecognised input, so an unknown value
     * gets the smallest limits.
     */
    FREE(
        label = "Starter",
        limits = PlanLimits(
            dailyEntries = 1,
            personas = 1,
            inputWords = 3_000,
            tokenBudget = 50_000,
            chatInputChars = 5_000,
            chatContextMessages = 8,
            chatContextChars = 2_500,
            uploads = false,
            voice = false,
            mentalHealthSummary = false,
            chatSpeechToText = false,
            conversationMode = false,
            customThemes = false,
            advancedMode = false
        )
    ),
    CORE(
        label = "Clarity",
        limits = PlanLimits(
            dailyEntries = 3,
            personas = 3,
            inputWords = 7_500,
            tokenBudget = 150_000,
            chatInputChars = 5_000,
            chatContextMessages = 15,
            chatContextChars = 5_000,
            uploads = true,
            voice = false,
            mentalHealthSummary = true,
            chatSpeechToText = true,
            conversationMode = false,
            customThemes = true,
            advancedMode = false
        )
    ),
    PERFORMANCE(
        label = "Performance",
        limits = PlanLimits(
            dailyEntries = 7,
            personas = 15,
            inputWords = 15_000,
            tokenBudget = 650_000,
            chatInputChars = 8_500,
            chatContextMessages = 36,
            chatContextChars = 12_000,
            uploads = true,
            voice = true,
            mentalHealthSummary = true,
            chatSpeechToText = true,
            conversationMode = true,
            customThemes = true,
            advancedMode = true
        )
    ),
    PLATINUM(
        label = "Platinum",
        limits = PlanLimits(
            dailyEntries = 15,
            personas = 50,
            inputWords = 36_000,
            tokenBudget = 2_250_000,
            chatInputChars = 12_000,
            chatContextMessages = 72,
            chatContextChars = 24_000,
            uploads = true,
            voice = true,
            mentalHealthSummary = true,
            chatSpeechToText = true,
            conversationMode = true,
            customThemes = true,
            advancedMode = true
        )
    ),
    /**
     * Int.MAX_VALUE means no practical cap here, and adding anything to it overflows to a negative
     * Int.
     */
    ADMIN(
        label = "Admin",
        limits = PlanLimits(
            dailyEntries = Int.MAX_VALUE,
            personas = Int.MAX_VALUE,
            inputWords = Int.MAX_VALUE,
            tokenBudget = Int.MAX_VALUE,
            chatInputChars = 10_000,
            chatContextMessages = 100,
            chatContextChars = 40_000,
            uploads = true,
            voice = true,
            mentalHealthSummary = true,
            chatSpeechToText = true,
            conversationMode = true,
            customThemes = true,
            advancedMode = true
        )
    );

    companion object {
        fun fromWebValue(webValue: String?): PlanTier {
            // Null becomes an empty string, then whitespace and letter case are ignored. For
            // example, " Performance+ " gives PERFORMANCE and "Clarity" gives CORE. Null, "",
            // "starter" and "gold" all fall through to FREE.
            return when (webValue.orEmpty().trim().lowercase()) {
                "clarity", "core" -> CORE
                "performance", "performance+", "pro" -> PERFORMANCE
                "platinum" -> PLATINUM
                "admin" -> ADMIN
                else -> FREE
            }
        }
    }
}
