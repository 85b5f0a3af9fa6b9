/*
 * Composes the twin tab: a weighted list with the twin card as item 0 and the messages after it,
 * an error banner when present, and TwinChatSurface at the bottom. Messages and error are read
 * here as plain values, while input and isSending stay State objects handed on to TwinChatSurface.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cysatix.android.ui.components.ChatBubble
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

/**
 * The Twin tab: the twin card and the conversation above the question form.
 */
@Composable
fun TwinScreen(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    val twinViewModel = appViewModel.twinViewModel
    val messages by twinViewModel.messages.collectAsState()
    val errorMessage by twinViewModel.errorMessage.collectAsState()
    val input = twinViewModel.input.collectAsState()
    val isSending = twinViewModel.isSending.collectAsState()
    val listState = rememberLazyListState()

    // Keeps the newest message in view; the list holds the twin card, then the messages.
    LaunchedEffect(messages.size) {
        // Keyed on the count, this runs only when the number of messages changes. With three
        // messages they sit at indices 1 to 3, so messages.size scrolls to the last; with none it
        // scrolls to the card.
        listState.animateScrollToItem(messages.size)
    }

    BrandedBackground {
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the list the leftover height, keeping the banner and form at their
            // natural size at the bottom.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item { TwinPremiumCardItem(palette) }
                items(messages) { message -> ChatBubble(message) }
            }
            // The banner sits between the list and the form, so it stays in view while the list
            // scrolls.
            errorMessage?.let {
                Box(modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) { MessageBanner(it, Color.Red) }
            }
            TwinChatSurface(palette, input, twinViewModel, isSending)
        }
    }
}
