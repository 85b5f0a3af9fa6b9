/*
 * Encrypts and decrypts journal text with AES-GCM under a key derived only from the user ID and
 * two fixed strings, so one user ID always yields the same key. Both encrypt and decrypt call
 * deriveKey. A payload from encrypt reads back when its encryptedContent and nonce are passed to
 * decrypt with the same user ID. No state is kept between calls.
 */
package com.cysatix.android.core

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object JournalCrypto {
    private const val SALT = "rohy-basic-2026"
    private const val INFO = "rohy-journal-basic-encryption"
    private const val TAG_LENGTH_BIT = 128

    fun encrypt(text: String, userID: String): JournalEncryptionPayload {
        val plaintext = text.toByteArray(Charsets.UTF_8)
        val key = deriveKey(userID)
        // Each call makes a fresh random 12-byte nonce, and decrypt rejects any other length.
        val nonceBytes = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(TAG_LENGTH_BIT, nonceBytes)
            )
        }
        // The result is the ciphertext followed by the 16-byte tag, so it is 16 bytes longer than
        // the plaintext.
        val sealed = cipher.doFinal(plaintext)

        // The word count splits the trimmed text on runs of whitespace, so "  a  b " gives 2 and
        // blank text gives 0.
        return JournalEncryptionPayload(
            encryptedContent = Base58.encode(sealed),
            nonce = Base58.encode(nonceBytes),
            wordCount = text.trim().takeIf { it.isNotEmpty() }?.split(Regex("\\s+"))?.size ?: 0
        )
    }

    fun decrypt(ciphertext: String, nonce: String, userID: String): String {
        val nonceData = Base58.decode(nonce)
        if (nonceData.size != 12) {
            throw APIError.CustomMessage("This journal encryption format is not supported locally.")
        }

        val sealed = Base58.decode(ciphertext)
        // Data shorter than 16 bytes cannot hold the tag; a wrong key or altered data fails later,
        // in doFinal.
        if (sealed.size < 16) {
            throw APIError.CustomMessage("Journal data is incomplete.")
        }

        val key = deriveKey(userID)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key, "AES"),
                GCMParameterSpec(TAG_LENGTH_BIT, nonceData)
            )
        }

        return String(cipher.doFinal(sealed), Charsets.UTF_8)
    }

    // HKDF-SHA256 (extract, then a single expand block) yielding a 32-byte AES key
    private fun deriveKey(userID: String): ByteArray {
        val ikm = (userID + SALT).toByteArray(Charsets.UTF_8)
        val salt = SALT.toByteArray(Charsets.UTF_8)
        val info = INFO.toByteArray(Charsets.UTF_8)

        val prk = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(salt, "HmacSHA256"))
            doFinal(ikm)
        }

        return Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(prk, "HmacSHA256"))
            update(info)
            update(0x01.toByte())
            doFinal()
        }
    }
}
