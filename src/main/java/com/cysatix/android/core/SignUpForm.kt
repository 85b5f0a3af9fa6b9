/*
 * Holds sign-up screen input; every field starts empty or false.
 */
package com.cysatix.android.core

data class SignUpForm(
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val agreedToTerms: Boolean = false
)
