/*
 * Renders the delete-account section of the account screen as a ColumnScope extension: a small
 * secondary-colored warning stacked 8dp above a red, bold "Delete Account" label. Tapping the
 * label only sets the caller-owned showingDeleteAccountDialog state to true. No deletion happens
 * here, so the code that observes that state must show the confirmation and carry out the
 * deletion.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.ui.theme.ThemePalette

@Composable
internal fun ColumnScope.AccountDeleteAccount(
    palette: ThemePalette,
    showingDeleteAccountDialog: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "This deletes your profile, journals, chats, personas, usage history, and active sessions. This cannot be undone.",
            color = palette.textSecondary,
            fontSize = 12.sp,
        )
        // Repeated taps while the flag is already true change nothing, and nothing in this
        // function sets it back to false.
        Text(
            text = "Delete Account",
            color = Color.Red,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.clickable { showingDeleteAccountDialog.value = true },
        )
    }
}
