/*
 * Renders two accent-colored links stacked 10dp apart, one for the privacy policy and one for the
 * terms of use. On each tap, the link reads its URL from appViewModel.config and passes it to the
 * supplied UriHandler to open.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@Composable
internal fun ColumnScope.AccountLegalLinks(
    palette: ThemePalette,
    uriHandler: UriHandler,
    appViewModel: AppViewModel,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Privacy Policy",
            color = palette.accent,
            fontSize = 14.sp,
            modifier = Modifier.clickable { uriHandler.openUri(appViewModel.config.privacyURL) },
        )
        Text(
            text = "Terms of Use (EULA)",
            color = palette.accent,
            fontSize = 14.sp,
            modifier = Modifier.clickable { uriHandler.openUri(appViewModel.config.termsURL) },
        )
    }
}
