/*
 * Lays out the chat body in a column: ChatModeBar at the top, an error banner when there is one,
 * and a weighted LazyColumn of bubbles below. Plain values reach the bar wrapped in
 * rememberUpdatedState, and the picker flag reaches it through a MutableState adapter, so the bar
 * reads current values while the screen keeps ownership. The last list slot is either a bubble of
 * the growing reply or a spinner, never both.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cysatix.android.core.ChatMessage
import com.cysatix.android.core.Persona
import com.cysatix.android.ui.components.ChatBubble
import com.cysatix.android.ui.components.MessageBanner
import com.cysatix.android.ui.theme.ThemePalette
import com.cysatix.android.ui.viewmodels.ChatViewModel

/**
 * The mode bar and the error above the conversation. The list holds the messages, then the reply
 * being streamed, so ChatScreen can scroll to index messages.size while a reply grows.
 */
@Composable
internal fun ChatScaffoldContent(
    paddingValues: PaddingValues,
    palette: ThemePalette,
    listState: LazyListState,
    messages: List<ChatMessage>,
    streamText: String,
    isSending: Boolean,
    modes: List<String>,
    selectedMode: String,
    selectedPersonaID: String?,
    chatViewModel: ChatViewModel,
    ownedPersonas: List<Persona>,
    communityPersonas: List<Persona>,
    showingPersonaPicker: Boolean,
    onShowingPersonaPickerChange: (Boolean) -> Unit,
    errorMessage: String?,
) {
    // ChatModeBar opens and closes the picker through a MutableState; this one is the screen's
    // flag.
    val pickerState = object : MutableState<Boolean> {
        // Reads return the flag passed into this composition and writes go to the callback, so a
        // write shows only after the screen recomposes with the new flag.
        override var value: Boolean
            get() = showingPersonaPicker
            set(open) = onShowingPersonaPickerChange(open)
        override fun component1() = value
        // component2 hands out the callback itself, so a destructured setter also goes straight to
        // the screen.
        override fun component2() = onShowingPersonaPickerChange
    }
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        // The value ChatModeBar returns is invoked at once with no arguments.
        ChatModeBar(
            palette,
            modes,
            rememberUpdatedState(selectedMode),
            rememberUpdatedState(selectedPersonaID),
            chatViewModel,
            rememberUpdatedState(ownedPersonas),
            rememberUpdatedState(communityPersonas),
            pickerState,
        )()
        // Any non-null message, even an empty one, shows the banner.
        errorMessage?.let {
            Column(modifier = Modifier.padding(horizontal = 14.dp)) { MessageBanner(it, Color.Red) }
        }
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            items(messages) { message -> ChatBubble(message) }
            // The reply bubble wins over the spinner, which shows only while sending with no text
            // yet; with five messages the extra item sits at index 5.
            if (streamText.isNotEmpty()) {
                item { ChatBubble(ChatMessage(role = "assistant", content = streamText)) }
            } else if (isSending) {
                item { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = palette.accent) }
            }
        }
    }
}
