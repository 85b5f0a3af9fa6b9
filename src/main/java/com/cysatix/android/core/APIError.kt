package com.cysatix.android.core

/**
 * Errors thrown by AuthService, RohyService and JournalCrypto; the message is what the screens
 * show.
 */
sealed class APIError(message: String) : Exception(message) {
    object Unauthorized : APIError("Your session has expired. Please sign in again.")
    object Decoding : APIError("The server sent a response that could not be read.")
    class CustomMessage(message: String) : APIError(message)
    class TransportError(message: String) : APIError(message)
}
