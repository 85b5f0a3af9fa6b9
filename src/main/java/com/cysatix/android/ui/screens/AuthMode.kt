/*
 * Two authentication modes, logging in or signing up, as enum constants.
 */
package com.cysatix.android.ui.screens

enum class AuthMode { LOG_IN, SIGN_UP }
