/*
 * Shows one accent-colored "Replay onboarding" label that calls appViewModel.resetOnboarding() on
 * every tap. Whatever resetting involves, including whether onboarding then appears, is decided by
 * that view model.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@Composable
internal fun ColumnScope.AccountReplayOnboarding(
    palette: ThemePalette,
    appViewModel: AppViewModel,
) {
    Text(
        text = "Replay onboarding",
        color = palette.accent,
        fontSize = 14.sp,
        modifier = Modifier.clickable { appViewModel.resetOnboarding() },
    )
}
