/*
 * Returns a new BroodmareListViewModel whatever modelClass asks for; the unchecked cast assumes
 * callers request exactly that type.
 */
package com.velredor.app.ui.broodmare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's BroodmareListViewModel.
 */
class BroodmareListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BroodmareListViewModel() as T
    }
}
