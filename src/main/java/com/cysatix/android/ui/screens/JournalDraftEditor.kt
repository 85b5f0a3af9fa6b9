/*
 * Renders the draft's title and entry as controlled fields: each shows the value passed in and
 * reports every keystroke through its callback, so typed text appears only once the caller passes
 * it back.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.components.paletteFieldColors
import com.cysatix.android.ui.theme.ThemePalette

/**
 * The editor's title and text fields; the sheet owns both values.
 */
@Composable
internal fun JournalDraftEditor(
    title: String,
    content: String,
    palette: ThemePalette,
    onTitleChange: (String) -> Unit,
    onContentChange: (String) -> Unit,
) {
    // One colour set serves both fields so they follow the palette alike.
    val colors = paletteFieldColors(palette)
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // singleLine keeps the title on one line and stops Enter from adding line breaks.
        OutlinedTextField(
            value = title,
            onValueChange = onTitleChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Journal title") },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = colors,
        )
        // Without singleLine the entry wraps and grows; heightIn keeps it at least 180dp tall even
        // when empty.
        OutlinedTextField(
            value = content,
            onValueChange = onContentChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 180.dp),
            label = { Text("Journal entry") },
            shape = RoundedCornerShape(16.dp),
            colors = colors,
        )
    }
}
