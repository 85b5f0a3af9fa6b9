/*
 * Holds the dashboard screen's state as three read-only flows fed by one fetch. Each load() call
 * launches a coroutine in viewModelScope that raises the loading flag, clears any earlier error,
 * then stores either the fetched snapshot or the exception's message, and lowers the flag in
 * finally on both paths.
 */
package com.cysatix.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cysatix.android.core.DashboardSnapshot
import com.cysatix.android.data.RohyService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val rohyService: RohyService
) : ViewModel() {

    private val _snapshot = MutableStateFlow<DashboardSnapshot?>(null)
    val snapshot: StateFlow<DashboardSnapshot?> = _snapshot

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            try {
                // A failed fetch leaves the previous snapshot in place.
                _snapshot.value = rohyService.fetchDashboard()
            } catch (e: Exception) {
                _errorMessage.value = e.message
            } finally {
                _isLoading.value = false
            }
        }
    }
}
