/*
 * Returns a new RegisterViewModel whatever modelClass asks for; the unchecked cast assumes callers
 * request exactly that type.
 */
package com.velredor.app.ui.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's RegisterViewModel.
 */
class RegisterViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RegisterViewModel() as T
    }
}
