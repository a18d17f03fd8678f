/*
 * Hands ViewModelProvider a new StallionViewModel built with no arguments. create ignores
 * modelClass, so the unchecked cast fits only when StallionViewModel or a supertype of it is
 * requested.
 */
package com.velredor.app.ui.stallion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's StallionViewModel.
 */
class StallionListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StallionViewModel() as T
    }
}
