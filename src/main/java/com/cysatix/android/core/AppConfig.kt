package com.cysatix.android.core

/**
 * Addresses of the Rohy services. The system property "rohy.backendURL" (for example
 * http://127.0.0.1:8080) points both the API and the auth and table service at another server,
 * such as the stand-in in stubs/; without it the real service's addresses are used.
 */
data class AppConfig(
    val apiBaseURL: String = System.getProperty(BACKEND_URL_SETTING) ?: "https://rohy.ai",
    val supabaseURL: String = System.getProperty(BACKEND_URL_SETTING) ?: "https://rohy.supabase.co",
    val supabaseAnonKey: String = "",
    val privacyURL: String = "https://rohy.ai/privacy",
    val termsURL: String = "https://rohy.ai/terms"
) {
    companion object {
        const val BACKEND_URL_SETTING = "rohy.backendURL"
    }
}
