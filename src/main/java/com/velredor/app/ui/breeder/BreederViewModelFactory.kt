/*
 * Returns a new BreederViewModel whatever modelClass asks for; the unchecked cast assumes callers
 * request that type.
 */
package com.velredor.app.ui.breeder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's BreederViewModel.
 */
class BreederViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BreederViewModel() as T
    }
}
