/*
 * Renders appearance settings as a color-mode tab row, a grid of selectable theme tiles and, when
 * the custom theme is current and allowed, hex inputs for a custom palette. Every choice goes to
 * appViewModel.updateTheme, and selection state is read back only from themeSettings, so a pick
 * shows once the caller passes updated settings. The custom fields edit the caller-owned
 * customThemeDraft and reach the view model only when Save is pressed.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.ThemeColorMode
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.ThemeSettings
import com.cysatix.android.ui.components.LabeledField
import com.cysatix.android.ui.components.PrimaryButton
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

/**
 * customThemeDraft belongs to the caller, so draft edits last as long as the caller keeps that
 * state rather than this function.
 */
@Composable
internal fun ColumnScope.AppearanceCardContent(palette: ThemePalette, themeSettings: ThemeSettings, appViewModel: AppViewModel, customThemeDraft: MutableState<CustomTheme>) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
      // The tabs come from ThemeColorMode.entries in declaration order, so a mode's ordinal is also its
      // tab index and selectedTabIndex stays in step with them.
      TabRow(selectedTabIndex = themeSettings.colorMode.ordinal, containerColor = palette.surfaceSecondary, tabs = { ThemeColorMode.entries.forEach { mode -> Tab(selected = themeSettings.colorMode == mode, onClick = { appViewModel.updateTheme(colorMode = mode) }, text = { Text(mode.label) }) } })
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Available themes laid out three per row
        themeSettings.availableThemes.chunked(3).forEach { rowThemes ->
          Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            rowThemes.forEach { themeID ->
              val selected = themeSettings.currentTheme == themeID
              // Modifier.weight(1f) gives each tile an equal share of its row, so a short last row
              // stretches its tiles. For example, 7 themes chunk into rows of 3, 3 and 1, and the
              // lone tile fills its row. The selected tile gets the secondary surface and an
              // accent border.
              Surface(modifier = Modifier.weight(1f).clickable { appViewModel.updateTheme(themeID) }, shape = RoundedCornerShape(18.dp), color = if (selected) palette.surfaceSecondary else palette.surface, border = BorderStroke(1.dp, if (selected) palette.accent else palette.border)) {
                ThemeSwatch(palette = palette, themeID = themeID)
              }
            }
          }
        }
      }
      // Both conditions must hold, so choosing CUSTOM without platinumCustomThemeAllowed shows no
      // editor.
      if (themeSettings.currentTheme == ThemeID.CUSTOM && themeSettings.platinumCustomThemeAllowed) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          // Each field builds a new draft with copy() changing one property, and assigning it to
          // value lets Compose show the typed text. Input is passed on as typed, with no hex
          // checking here.
          LabeledField("Primary Hex", customThemeDraft.value.primary) { customThemeDraft.value = customThemeDraft.value.copy(primary = it) }
          LabeledField("Secondary Hex", customThemeDraft.value.secondary) { customThemeDraft.value = customThemeDraft.value.copy(secondary = it) }
          LabeledField("Accent Hex", customThemeDraft.value.accent) { customThemeDraft.value = customThemeDraft.value.copy(accent = it) }
          LabeledField("Background Hex", customThemeDraft.value.background) { customThemeDraft.value = customThemeDraft.value.copy(background = it) }
          // Save sends the draft along with ThemeID.CUSTOM. Until then edits stay local, and the
          // draft is not reset after saving.
          PrimaryButton("Save custom theme", onClick = { appViewModel.updateTheme(ThemeID.CUSTOM, customTheme = customThemeDraft.value) })
        }
      }
    }
}
