/*
 * Unit tests for plan and theme parsing, journal encryption and Base58, run without the UI. The
 * parsers are checked to trim, ignore case, accept several names and fall back to a default.
 * JournalCrypto is checked to round-trip text, count words, and reject a bad nonce, short data and
 * another user id. Base58 is checked against fixed vectors in both directions.
 */
package com.cysatix.android.core

import javax.crypto.AEADBadTagException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CoreRulesTest {
    @Test
    fun planTierFromWebValueMatchesLooselyAndFallsBackToFree() {
        // Input is trimmed and matched without case, and several names map to one tier: Pro and
        // performance+ to PERFORMANCE, Clarity and core to CORE.
        assertEquals(PlanTier.PERFORMANCE, PlanTier.fromWebValue(" Pro "))
        assertEquals(PlanTier.PERFORMANCE, PlanTier.fromWebValue("performance+"))
        assertEquals(PlanTier.CORE, PlanTier.fromWebValue("Clarity"))
        assertEquals(PlanTier.CORE, PlanTier.fromWebValue("core"))
        assertEquals(PlanTier.PLATINUM, PlanTier.fromWebValue("PLATINUM"))
        assertEquals(PlanTier.ADMIN, PlanTier.fromWebValue("admin"))
        // Null, blank and unknown names, starter among them, fall back to FREE.
        listOf(null, "", "   ", "starter", "gold").forEach { assertEquals(PlanTier.FREE, PlanTier.fromWebValue(it)) }
    }

    @Test
    fun availableThemesFollowBothFlags() {
        // The presets are every theme except DARK and CUSTOM.
        val presets = ThemeID.entries - ThemeID.DARK - ThemeID.CUSTOM
        fun themes(custom: Boolean, platinum: Boolean) =
            ThemeSettings(customThemesAllowed = custom, platinumCustomThemeAllowed = platinum).availableThemes
        // DARK is offered in all four cases; the custom flag adds the presets, the platinum flag
        // adds CUSTOM, and both together give every entry.
        assertEquals(listOf(ThemeID.DARK), themes(custom = false, platinum = false))
        assertEquals(listOf(ThemeID.DARK) + presets, themes(custom = true, platinum = false))
        assertEquals(listOf(ThemeID.DARK, ThemeID.CUSTOM), themes(custom = false, platinum = true))
        assertEquals(ThemeID.entries.toList(), themes(custom = true, platinum = true))
    }

    @Test
    fun themeIdAndColorModeParseIgnoringCaseAndFallBackToDark() {
        assertEquals(ThemeID.OCEAN, ThemeID.fromString("OCEAN"))
        assertEquals(ThemeID.DARK, ThemeID.fromString(null))
        assertEquals(ThemeID.DARK, ThemeID.fromString("neon"))
        assertEquals(ThemeColorMode.LIGHT, ThemeColorMode.fromString("Light"))
        assertEquals(ThemeColorMode.SYSTEM, ThemeColorMode.fromString("system"))
        assertEquals(ThemeColorMode.DARK, ThemeColorMode.fromString(null))
        assertEquals(ThemeColorMode.DARK, ThemeColorMode.fromString("sepia"))
        // Raw strings in the settings are parsed by the same rules through currentTheme and
        // colorMode.
        val settings = ThemeSettings(currentThemeRaw = "Forest", colorModeRaw = "LIGHT")
        assertEquals(ThemeID.FOREST, settings.currentTheme)
        assertEquals(ThemeColorMode.LIGHT, settings.colorMode)
    }

    @Test
    fun journalCryptoRoundTripsAndCountsWords() {
        // This counts five words, because runs of spaces and the newline split words and the outer
        // spaces add none. The text itself, spaces included, round-trips unchanged.
        val sealed = JournalCrypto.encrypt("  Rain on the  window\ntoday ", "user-1")
        assertEquals(5, sealed.wordCount)
        // The nonce is Base58 text for 12 bytes.
        assertEquals(12, Base58.decode(sealed.nonce).size)
        assertEquals("  Rain on the  window\ntoday ", JournalCrypto.decrypt(sealed.encryptedContent, sealed.nonce, "user-1"))
        assertEquals(0, JournalCrypto.encrypt("   ", "user-1").wordCount)
    }

    @Test
    fun journalCryptoRejectsOtherFormatsAndOtherUsers() {
        val sealed = JournalCrypto.encrypt("private words", "user-1")
        val badNonce = assertThrows(APIError.CustomMessage::class.java) {
            // An 8-byte nonce is refused with a message rather than a crypto exception.
            JournalCrypto.decrypt(sealed.encryptedContent, Base58.encode(ByteArray(8) { 1 }), "user-1")
        }
        assertEquals("This journal encryption format is not supported locally.", badNonce.message)
        val short = assertThrows(APIError.CustomMessage::class.java) {
            // Fifteen bytes of content are rejected as incomplete rather than failing inside the
            // cipher.
            JournalCrypto.decrypt(Base58.encode(ByteArray(15) { 7 }), sealed.nonce, "user-1")
        }
        assertEquals("Journal data is incomplete.", short.message)
        assertThrows(AEADBadTagException::class.java) {
            // Another user id fails the authentication tag check, so the user id takes part in
            // decryption.
            JournalCrypto.decrypt(sealed.encryptedContent, sealed.nonce, "user-2")
        }
    }

    @Test
    fun base58MatchesKnownVectorsWithLeadingZeroBytes() {
        // Each pair maps hex bytes to Base58 text. Every leading zero byte becomes a 1, so two
        // zero bytes give the 11 prefix and ten give ten 1s.
        val vectors = mapOf(
            "" to "",
            "61" to "2g",
            "626262" to "a3gV",
            "0000287fb4cd" to "11233QC4",
            "00000000000000000000" to "1111111111",
            "48656c6c6f20576f726c6421" to "2NEpo7TZRRrLZSi2U",
        )
        vectors.forEach { (hex, text) ->
            val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
            assertEquals(text, Base58.encode(bytes))
            assertArrayEquals(bytes, Base58.decode(text))
        }
        assertThrows(IllegalArgumentException::class.java) { Base58.decode("0OIl") }
    }
}
