/*
 * Groups one plan's strings; its price is text, not a number.
 */
package com.cysatix.android.ui.screens

internal data class PlanOption(
    val title: String,
    val interval: String,
    val price: String,
    val detail: String
)
