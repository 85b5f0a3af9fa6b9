package com.cysatix.android.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.theme.ThemePalette

/**
 * A single-line text field whose label names it.
 */
@Composable
fun LabeledField(
    label: String,
    value: String,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onValueChange: (String) -> Unit
) {
    LabeledTextField(label, value, keyboardOptions, VisualTransformation.None, onValueChange)
}

/** A LabeledField whose text is masked, for passwords. */
@Composable
fun SecureLabeledField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit
) {
    LabeledTextField(label, value, KeyboardOptions.Default, PasswordVisualTransformation(), onValueChange)
}

@Composable
private fun LabeledTextField(
    label: String,
    value: String,
    keyboardOptions: KeyboardOptions,
    visualTransformation: VisualTransformation,
    onValueChange: (String) -> Unit
) {
    val palette = LocalThemePalette.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = keyboardOptions,
        visualTransformation = visualTransformation,
        shape = RoundedCornerShape(16.dp),
        colors = paletteFieldColors(palette),
    )
}

/** Outlined text field colours from the theme palette. */
@Composable
fun paletteFieldColors(palette: ThemePalette) = OutlinedTextFieldDefaults.colors(
    focusedTextColor = palette.textPrimary,
    unfocusedTextColor = palette.textPrimary,
    focusedContainerColor = palette.surfaceSecondary,
    unfocusedContainerColor = palette.surfaceSecondary,
    focusedBorderColor = palette.accent,
    unfocusedBorderColor = palette.border,
    focusedLabelColor = palette.accent,
    unfocusedLabelColor = palette.textSecondary,
)
