/*
 * Renders the chat screen from state held in the chat view model, which is reached through the app
 * view model; each flow is collected into Compose state, so any change recomposes the screen. On
 * first entry it loads threads and personas, then keeps the list scrolled to the newest message or
 * to the streaming reply. The scaffold hands work to top bar, bottom bar and content composables,
 * passing them the view model plus callbacks that flip the local flags for the history sheet and
 * persona picker. The history sheet is drawn after the branded background, so it appears as a
 * modal over it.
 */
package com.cysatix.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.viewmodels.AppViewModel

@Composable
fun ChatScreen(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    val listState = rememberLazyListState()

    val chatViewModel = appViewModel.chatViewModel
    val threads by chatViewModel.threads.collectAsState()
    val ownedPersonas by chatViewModel.ownedPersonas.collectAsState()
    val communityPersonas by chatViewModel.communityPersonas.collectAsState()
    val messages by chatViewModel.messages.collectAsState()
    val selectedMode by chatViewModel.selectedMode.collectAsState()
    val selectedPersonaID by chatViewModel.selectedPersonaID.collectAsState()
    val input by chatViewModel.input.collectAsState()
    val streamText by chatViewModel.streamText.collectAsState()
    val isSending by chatViewModel.isSending.collectAsState()
    val errorMessage by chatViewModel.errorMessage.collectAsState()

    // Remembered so the same list instance survives recompositions; the content composable offers
    // these strings as the selectable chat modes.
    val modes = remember { listOf("general", "friend", "therapist", "academic", "teacher", "decision") }

    // Kept in plain remember rather than the view model, so both sheet flags start false again
    // whenever this composable re-enters composition.
    var showingHistorySheet by remember { mutableStateOf(false) }
    var showingPersonaPicker by remember { mutableStateOf(false) }

    // Read as a plain property rather than collected from a flow, and passed only to the bottom
    // bar.
    val currentPlan = appViewModel.currentPlan

    // Keyed on Unit, so this runs once each time the screen enters composition. It loads only when
    // all three lists are empty, so returning to the screen with any cached thread or persona
    // skips the reload.
    LaunchedEffect(Unit) {
        if (threads.isEmpty() && ownedPersonas.isEmpty() && communityPersonas.isEmpty()) {
            chatViewModel.loadThreadsAndPersonas()
        }
    }

    // While a reply is streaming it sits after the last message, so scroll to that slot
    LaunchedEffect(messages.size, streamText) {
        // Guards against scrolling to index -1 when there are no messages and nothing is
        // streaming.
        if (messages.isNotEmpty() || streamText.isNotEmpty()) {
            // With 4 messages and a reply streaming, this scrolls to index 4, the streaming slot;
            // once streaming ends it scrolls to index 3, the last message.
            listState.animateScrollToItem(
                if (streamText.isNotEmpty()) messages.size else messages.size - 1
            )
        }
    }

    BrandedBackground {
        Scaffold(
            topBar = { ChatScaffoldTopBar(palette = palette, onHistoryClick = { showingHistorySheet = true }) },
            bottomBar = {
                ChatScaffoldBottomBar(
                    palette = palette,
                    currentPlan = currentPlan,
                    input = input,
                    chatViewModel = chatViewModel,
                    isSending = isSending
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            ChatScaffoldContent(
                paddingValues = paddingValues,
                palette = palette,
                listState = listState,
                messages = messages,
                streamText = streamText,
                isSending = isSending,
                modes = modes,
                selectedMode = selectedMode,
                selectedPersonaID = selectedPersonaID,
                chatViewModel = chatViewModel,
                ownedPersonas = ownedPersonas,
                communityPersonas = communityPersonas,
                showingPersonaPicker = showingPersonaPicker,
                onShowingPersonaPickerChange = { showingPersonaPicker = it },
                errorMessage = errorMessage
            )
        }
    }

    // Dismissing the sheet by swipe or tapping outside clears the flag, which removes the sheet on
    // the next composition.
    if (showingHistorySheet) {
        ModalBottomSheet(
            onDismissRequest = { showingHistorySheet = false },
            containerColor = palette.surface
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Chat history", color = palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                LazyColumn {
                    // Each row gets the full thread list plus its index and a callback to change
                    // the sheet flag, so a row can close the sheet itself.
                    items(threads.size) { index ->
                        ChatHistoryItem(
                            index = index,
                            palette = palette,
                            threads = threads,
                            chatViewModel = chatViewModel,
                            showingHistorySheet = showingHistorySheet,
                            onShowingHistorySheetChange = { showingHistorySheet = it }
                        )
                    }
                }
            }
        }
    }
}
