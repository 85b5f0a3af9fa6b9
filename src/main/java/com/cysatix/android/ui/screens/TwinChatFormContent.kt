/*
 * Renders the twin question form: a text field bound to the view model's input and an Ask button
 * that sends it. Typed text goes out through setInput and comes back through the input state. The
 * isSending state controls whether the button is enabled and whether it shows as loading.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.components.paletteFieldColors
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.TwinViewModel

@Composable
internal fun TwinChatFormContent(
    palette: ThemePalette,
    input: State<String>,
    twinViewModel: TwinViewModel,
    isSending: State<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = input.value,
            onValueChange = { twinViewModel.setInput(it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Ask your twin a question", color = palette.textPrimary) },
            maxLines = 4,
            shape = RoundedCornerShape(16.dp),
            colors = paletteFieldColors(palette),
        )
        PrimaryButton(
            text = "Ask",
            onClick = { twinViewModel.send() },
            enabled = input.value.isNotBlank() && !isSending.value,
            isLoading = isSending.value,
        )
    }
}
