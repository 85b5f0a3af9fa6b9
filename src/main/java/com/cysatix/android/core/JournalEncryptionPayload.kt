/*
 * Carries encrypt's output: the Base58 ciphertext with its tag, the Base58 nonce, and the
 * plaintext word count.
 */
package com.cysatix.android.core

data class JournalEncryptionPayload(
    val encryptedContent: String,
    val nonce: String,
    val wordCount: Int
)
