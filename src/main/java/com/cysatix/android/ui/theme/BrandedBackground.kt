/*
 * Draws a full-size themed backdrop, with a solid base, a diagonal gradient over it, and two
 * blurred translucent circles pushed past opposite corners, then stacks the caller's content on
 * top. All colors come from the current palette.
 */
package com.cysatix.android.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

@Composable
fun BrandedBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    val palette = LocalThemePalette.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(palette.background)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(listOf(palette.background, palette.backgroundSecondary))
                )
        )
        // Offsetting 100 dp right and 80 dp up places this 260 dp circle partly beyond the top-end
        // corner; blur precedes background so the fill itself is softened.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 100.dp, y = (-80).dp)
                .size(260.dp)
                .blur(40.dp)
                .background(palette.accent.copy(alpha = 0.22f), CircleShape)
        )
        // Mirrors the first glow at the bottom-start corner, smaller and fainter (16% alpha versus
        // 22%).
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .offset(x = (-80).dp, y = 120.dp)
                .size(220.dp)
                .blur(36.dp)
                .background(palette.warmAccent.copy(alpha = 0.16f), CircleShape)
        )
        // Called last so children draw above the three decorative layers.
        content()
    }
}
