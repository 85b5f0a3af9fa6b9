/*
 * Wraps a list of InsightCard values in an object with one insights field.
 */
package com.cysatix.android.data

import com.cysatix.android.core.InsightCard

internal data class InsightEnvelope(
    val insights: List<InsightCard>
)
