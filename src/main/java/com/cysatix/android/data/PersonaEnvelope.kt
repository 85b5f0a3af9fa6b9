/*
 * Wraps a list of Persona values in an object with one personas field.
 */
package com.cysatix.android.data

import com.cysatix.android.core.Persona

internal data class PersonaEnvelope(
    val personas: List<Persona>
)
