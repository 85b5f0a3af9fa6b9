/*
 * Restores any saved login on creation, runs sign-in, sign-up, sign-out and account deletion, and
 * exposes session, user, onboarding, theme and message state as read-only StateFlows backed by
 * private mutable ones. Once a session exists, primeAuthenticatedState resolves onboarding, then
 * loads the lazily created child view models and the theme. Auth errors, theme-update errors and
 * account-deletion errors all land in the one authError flow. Sign-out resets every flow to its
 * empty or default value and resets the chat view model.
 */
package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.RohyApplication
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.AuthSession
import com.cysatix.android.core.AuthenticatedUser
import com.cysatix.android.core.CustomTheme
import com.cysatix.android.core.OnboardingState
import com.cysatix.android.core.PlanTier
import com.cysatix.android.core.SessionStore
import com.cysatix.android.core.SignUpForm
import com.cysatix.android.core.ThemeColorMode
import com.cysatix.android.core.ThemeID
import com.cysatix.android.core.ThemeSettings
import com.cysatix.android.data.AuthService
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Master app-state ViewModel.
 * Holds config, session, user, theme and onboarding state and exposes
 * the shared child view models such as [chatViewModel].
 */
class AppViewModel(
    val config: AppConfig = AppConfig(),
    val sessionStore: SessionStore = SessionStore(RohyApplication.instance),
    val authService: AuthService = AuthService(config, sessionStore),
    val rohyService: RohyService = RohyService(config, authService),
) : ViewModel() {

    /* ---------- Singletons ---------- */
    val dashboardViewModel: DashboardViewModel by lazy { DashboardViewModel(rohyService) }
    /**
     * Lazy, so the chat view model is built on first access; it gets this view model as well as
     * the service.
     */
    val chatViewModel: ChatViewModel by lazy { ChatViewModel(rohyService, this) }
    val twinViewModel: TwinViewModel by lazy { TwinViewModel(rohyService) }
    val journalsViewModel: JournalsViewModel by lazy { JournalsViewModel(rohyService, this) }
    val accountViewModel: AccountViewModel by lazy { AccountViewModel(rohyService, config) }

    /* ---------- Observable state ---------- */
    private val _session = MutableStateFlow<AuthSession?>(null)
    val session: StateFlow<AuthSession?> = _session

    private val _user = MutableStateFlow<AuthenticatedUser?>(null)
    val user: StateFlow<AuthenticatedUser?> = _user

    private val _onboarding = MutableStateFlow<OnboardingState>(OnboardingState.EMPTY)
    val onboarding: StateFlow<OnboardingState> = _onboarding

    private val _theme = MutableStateFlow(ThemeSettings.DEFAULT)
    val theme: StateFlow<ThemeSettings> = _theme

    /** Set True until the splash completes (we bring back any persisted session). */
    private val _isBootstrapping = MutableStateFlow(true)
    /**
     * Starts true and is cleared in bootstrap's finally block, so it turns false whether the
     * restore succeeds, finds no session or throws.
     */
    val isBootstrapping: StateFlow<Boolean> = _isBootstrapping

    private val _authNotice = MutableStateFlow<String?>(null)
    val authNotice: StateFlow<String?> = _authNotice

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError

    /* ---------- Init / session restore ---------- */
    init {
        bootstrap()
    }

    private fun bootstrap() {
        // Any exception from restoring or priming is swallowed here, so a failed restore just
        // leaves the user signed out.
        viewModelScope.launch {
            try {
                val restored = authService.restoreSession()
                _session.value = restored
                _user.value = restored?.user
                // Priming runs inline, so isBootstrapping stays true until primeAuthenticatedState
                // returns.
                if (restored != null) primeAuthenticatedState()
            } catch (_: Exception) {
                // Silent — restore failures are ignored.
            } finally {
                _isBootstrapping.value = false
            }
        }
    }

    /**
     * Recomputed on every read from the current user; with no user it reports FREE.
     */
    val currentPlan: PlanTier
        get() = _user.value?.plan ?: PlanTier.FREE

    /* ---------- Auth ---------- */
    suspend fun signIn(email: String, password: String): Boolean {
        // Clears both messages first so a stale error or notice from an earlier attempt is not
        // shown with this result.
        _authError.value = null; _authNotice.value = null
        return try {
            val session = authService.signIn(email, password)
            _session.value = session
            _user.value = session.user
            // The caller's scope ends when the session replaces the log-in screen, so the shared
            // data loads in the view model's own scope.
            viewModelScope.launch { primeAuthenticatedState() }
            // Returns true as soon as the session is set, before the launched priming has
            // finished.
            true
        } catch (t: Exception) {
            // If the exception has no message, authError stays null even though the call returns
            // false.
            _authError.value = t.message; false
        }
    }

    suspend fun signUp(form: SignUpForm): Boolean {
        _authError.value = null; _authNotice.value = null
        return try {
            // No session is stored here; the user must verify by email and then sign in.
            authService.signUp(form)
            _authNotice.value = "Account created. Check your email to verify your account, then sign in."
            true
        } catch (t: Exception) {
            _authError.value = t.message; false
        }
    }

    fun resendVerification(email: String) {
        viewModelScope.launch {
            _authError.value = null; _authNotice.value = null
            try {
                authService.resendVerification(email)
                _authNotice.value = "Verification email sent."
            } catch (t: Exception) {
                _authError.value = t.message
            }
        }
    }

    /** Called when the user completes the welcome tour. */
    fun completeOnboarding() {
        viewModelScope.launch {
            // Without a signed-in user the flag is stored under the fixed "default_user" key.
            val userId = _user.value?.id ?: "default_user"
            sessionStore.saveOnboardingCompleted(userId, true)
            // The local flag and state are set before the server call, and a server failure does
            // not undo them.
            _onboarding.value = OnboardingState(hasCompletedTour = true)
            // Best-effort server-side acknowledgement; ignore failures.
            try { rohyService.completeOnboarding() } catch (_: Exception) {}
        }
    }

    fun resetOnboarding() {
        viewModelScope.launch {
            val userId = _user.value?.id ?: "default_user"
            sessionStore.saveOnboardingCompleted(userId, false)
            _onboarding.value = OnboardingState(hasCompletedTour = false)
            try { rohyService.resetOnboarding() } catch (_: Exception) {}
        }
    }

    fun signOut() {
        viewModelScope.launch {
            // A failed server sign-out only records the error; the local state below is cleared
            // regardless.
            try { authService.signOut() } catch (t: Exception) { _authError.value = t.message }
            _session.value = null
            _user.value = null
            _onboarding.value = OnboardingState.EMPTY
            _theme.value = ThemeSettings.DEFAULT
            // Accessing chatViewModel here creates it if it was never used, just to reset it.
            chatViewModel.reset()
        }
    }

    /* ---------- Theme ---------- */
    fun updateTheme(
        themeID: ThemeID? = null,
        colorMode: ThemeColorMode? = null,
        customTheme: CustomTheme? = null,
    ) {
        viewModelScope.launch {
            try {
                val updated = rohyService.updateTheme(themeID, colorMode, customTheme)
                // The theme changes only when the server returns updated settings; failures
                // surface through authError.
                _theme.value = updated
            } catch (t: Exception) {
                _authError.value = t.message
            }
        }
    }

    /* ---------- Delete account ---------- */
    suspend fun deleteAccount(confirmation: String): Boolean {
        _authError.value = null; _authNotice.value = null
        return try {
            rohyService.deleteAccount(confirmation)
            // signOut launches its own coroutine and is not awaited, so the notice below is set
            // while the sign-out may still be running.
            signOut()
            _authNotice.value = "Your Rohy AI account has been permanently deleted."
            true
        } catch (t: Exception) {
            _authError.value = t.message
            false
        }
    }

    /* ---------- Internal ---------- */
    private suspend fun primeAuthenticatedState() {
        // 1. Profile — best-effort.
        try { rohyService.syncProfile() } catch (_: Exception) {}

        // 2. Onboarding state — local-first, server-fallback.
        val userId = _user.value?.id ?: "default_user"
        // Only the first stored value is read; a missing value (null) is treated like false and
        // falls through to the server.
        val localDone = sessionStore.getOnboardingCompletedFlow(userId).firstOrNull()
        if (localDone == true) {
            _onboarding.value = OnboardingState(hasCompletedTour = true)
        } else {
            try {
                val state = rohyService.fetchOnboardingState()
                // Example: local flag false and server reports true, so the flag is saved locally
                // and the next priming skips the server call.
                if (state.hasCompletedTour) {
                    sessionStore.saveOnboardingCompleted(userId, true)
                }
                _onboarding.value = state
            } catch (_: Exception) {
                // Final fallback — `hasCompletedOnboarding` from user metadata.
                val legacy = _user.value?.metadata?.hasCompletedOnboarding ?: true
                _onboarding.value = OnboardingState(hasCompletedTour = legacy)
            }
        }

        // 3. Load shared data.
        dashboardViewModel.load()
        chatViewModel.loadThreadsAndPersonas()
        journalsViewModel.load()
        accountViewModel.load()
        // loadTheme launches its own coroutine, so priming does not wait for the theme.
        loadTheme()
    }

    private fun loadTheme() {
        viewModelScope.launch {
            // On failure the current theme is kept, which after a sign-out is the default.
            try { _theme.value = rohyService.fetchThemeSettings() } catch (_: Exception) {}
        }
    }
}
