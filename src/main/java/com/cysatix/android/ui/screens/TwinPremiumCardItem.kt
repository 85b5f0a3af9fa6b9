/*
 * Builds the personality twin premium card for a lazy list, with the body paragraph as its
 * content.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cysatix.android.ui.components.PremiumCard
import com.cysatix.android.ui.theme.ThemePalette

/**
 * The LazyItemScope receiver means this can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.TwinPremiumCardItem(
    palette: ThemePalette,
) {
    PremiumCard(
        title = "Your Personality Twin",
        subtitle = "A reflective model built from your journals and account context",
        content = { TwinCardBodyContent(palette) },
    )
}
