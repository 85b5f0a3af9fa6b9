package com.cysatix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.cysatix.android.ui.components.BrandedLoadingView
import com.cysatix.android.ui.navigation.Screen
import com.cysatix.android.ui.screens.AccountScreen
import com.cysatix.android.ui.screens.AuthScreen
import com.cysatix.android.ui.screens.ChatScreen
import com.cysatix.android.ui.screens.DashboardScreen
import com.cysatix.android.ui.screens.JournalsScreen
import com.cysatix.android.ui.screens.OnboardingScreen
import com.cysatix.android.ui.screens.TwinScreen
import com.cysatix.android.ui.theme.BrandedBackground
import com.cysatix.android.ui.theme.LocalThemePalette
import com.cysatix.android.ui.theme.RohyTheme
import com.cysatix.android.ui.viewmodels.AppViewModel

class MainActivity : ComponentActivity() {
    private val appViewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val theme by appViewModel.theme.collectAsState()
            RohyTheme(settings = theme) {
                RohyRoot(appViewModel)
            }
        }
    }
}

/**
 * Loading while the saved session is restored, then log-in, the onboarding tour or the tabs.
 */
@Composable
private fun RohyRoot(appViewModel: AppViewModel) {
    val isBootstrapping by appViewModel.isBootstrapping.collectAsState()
    val session by appViewModel.session.collectAsState()
    val onboarding by appViewModel.onboarding.collectAsState()
    when {
        isBootstrapping -> BrandedBackground {
            BrandedLoadingView(title = "Rohy AI", subtitle = "Restoring your session")
        }
        session == null -> AuthScreen(appViewModel)
        !onboarding.hasCompletedTour -> OnboardingScreen(appViewModel)
        else -> MainTabs(appViewModel)
    }
}

@Composable
private fun MainTabs(appViewModel: AppViewModel) {
    val palette = LocalThemePalette.current
    val tabs = listOf(Screen.Dashboard, Screen.Chat, Screen.Journals, Screen.Twin, Screen.Account)
    var current by remember { mutableStateOf<Screen>(Screen.Dashboard) }
    // Set by a dashboard journal tap; JournalsScreen expands that entry and clears it.
    val selectedJournalID = remember { mutableStateOf<String?>(null) }
    Scaffold(
        containerColor = palette.background,
        bottomBar = {
            NavigationBar(containerColor = palette.backgroundSecondary) {
                tabs.forEach { screen ->
                    NavigationBarItem(
                        selected = current == screen,
                        onClick = { current = screen },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.title) },
                    )
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            when (current) {
                Screen.Dashboard -> DashboardScreen(appViewModel) { journalID ->
                    selectedJournalID.value = journalID
                    current = Screen.Journals
                }
                Screen.Chat -> ChatScreen(appViewModel)
                Screen.Journals -> JournalsScreen(appViewModel, selectedJournalID)
                Screen.Twin -> TwinScreen(appViewModel)
                Screen.Account -> AccountScreen(appViewModel)
            }
        }
    }
}
