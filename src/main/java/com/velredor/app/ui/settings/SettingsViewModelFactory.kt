/*
 * Hands ViewModelProvider a new SettingsViewModel built with no arguments. create ignores
 * modelClass, so the unchecked cast fits only when SettingsViewModel or a supertype of it is
 * requested.
 */
package com.velredor.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's SettingsViewModel.
 */
class SettingsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingsViewModel() as T
    }
}
