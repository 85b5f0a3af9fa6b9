/*
 * Shows a confirmation dialog that deletes the user's account only after they type the exact word
 * DELETE. The typed text and an in-progress flag live in remembered Compose state. The confirm
 * button calls the view model's deleteAccount in a coroutine, and the dialog closes itself only
 * when that call returns true. Any current authError value from the view model appears as a red
 * banner.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel
import kotlinx.coroutines.launch

@Composable
fun DeleteAccountDialog(
    appViewModel: AppViewModel,
    onDismiss: () -> Unit,
) {
    val palette = LocalThemePalette.current
    // This scope is cancelled when the dialog leaves composition, so a delete still running at
    // that point is cancelled with it.
    val scope = rememberCoroutineScope()
    val authError by appViewModel.authError.collectAsState()
    var confirmationText by remember { mutableStateOf("") }
    // Blocks a second tap from starting another delete while one is suspended.
    var isDeleting by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delete Account") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "Deleting your account permanently removes your profile, journals, chat history, personas, themes, and usage records. This cannot be undone.",
                    fontSize = 13.sp,
                    color = palette.textPrimary,
                )
                Text("Type DELETE to confirm.", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = palette.textSecondary)
                // The match with DELETE is case-sensitive and exact, so "delete" or "DELETE "
                // keeps the button disabled.
                OutlinedTextField(
                    value = confirmationText,
                    onValueChange = { confirmationText = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = { Text("DELETE") },
                    shape = RoundedCornerShape(12.dp),
                )
                // A null error shows nothing, and each non-null value replaces the banner text.
                authError?.let { MessageBanner(it, Color.Red) }
            }
        },
        confirmButton = {
            Button(
                enabled = confirmationText == "DELETE" && !isDeleting,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Red),
                onClick = {
                    scope.launch {
                        // This is set before the suspending call so the button disables at once.
                        isDeleting = true
                        // Here the text always equals "DELETE", because the button is enabled only
                        // then.
                        val deleted = appViewModel.deleteAccount(confirmationText)
                        isDeleting = false
                        // On a false result the dialog stays open for another try.
                        if (deleted) {
                            onDismiss()
                        }
                    }
                },
            ) { Text("Delete Account") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
