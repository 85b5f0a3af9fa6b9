package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.core.AppConfig
import com.cysatix.android.core.SubscriptionSummary
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The Account tab's subscription details; null until the first successful load.
 */
class AccountViewModel(
    private val rohyService: RohyService,
    private val config: AppConfig
) : ViewModel() {

    private val _subscription = MutableStateFlow<SubscriptionSummary?>(null)
    val subscription: StateFlow<SubscriptionSummary?> = _subscription

    fun load() {
        viewModelScope.launch {
            // A failed load keeps the last summary; the Account card then shows the plan from the
            // user's metadata.
            try {
                _subscription.value = rohyService.fetchSubscription()
            } catch (_: Exception) {
            }
        }
    }
}
