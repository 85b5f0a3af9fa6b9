// Stand-in for the Rohy backend (Supabase-style auth and tables plus the Rohy API), used by the
// tests and the start command. The language-model answers are plain computed stand-ins.
// This file holds the per-user records that the stand-in stores in memory.
package stubs

import com.cysatix.android.core.ChatMessage
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.JournalEntry
import com.cysatix.android.core.OnboardingState
import com.cysatix.android.core.Persona
import com.cysatix.android.core.PlanTier
import com.cysatix.android.core.ThemeSettings
import java.util.UUID

/** One registered user and everything stored for them. Tests may read and change these fields. */
class Account(
    val id: String,
    val name: String,
    val email: String,
    val password: String,
    @Volatile var plan: String = "free",
) {
    /** Journal rows as the app sent them (ciphertext + nonce), in insertion order. */
    val journals: MutableList<JournalEntry> = mutableListOf()
    val chats: MutableList<Chat> = mutableListOf()
    val ownedPersonas: MutableList<Persona> = mutableListOf()
    val uploads: MutableList<Upload> = mutableListOf()
    var onboarding: OnboardingState = OnboardingState.EMPTY
    var theme: String = "dark"
    var colorMode: String = "dark"
    var customTheme: CustomTheme? = null

    val tier: PlanTier get() = PlanTier.fromWebValue(plan)

    val planLabel: String get() = tier.label

    /** What GET /api/account/theme answers: the stored choices plus what the plan allows. */
    val themeSettings: ThemeSettings
        get() = ThemeSettings(
            customThemesAllowed = tier.limits.customThemes,
            platinumCustomThemeAllowed = tier == PlanTier.PLATINUM || tier == PlanTier.ADMIN,
            currentThemeRaw = theme,
            colorModeRaw = colorMode,
            customTheme = customTheme,
        )

    fun addPersona(name: String, systemPrompt: String): Persona =
        Persona(UUID.randomUUID().toString(), name, systemPrompt, isOwner = true).also { ownedPersonas += it }
}

/** A chat thread; messages are kept oldest first. */
class Chat(
    val id: String,
    val title: String,
    val mode: String,
    val createdAt: String,
    var updatedAt: String,
) {
    val messages: MutableList<ChatMessage> = mutableListOf()
}

class Upload(val fileName: String, val contentType: String?, val bytes: ByteArray, val path: String)
