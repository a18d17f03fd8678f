/*
 * Returns a new LoginViewModel whatever modelClass asks for; the unchecked cast assumes callers
 * request that type.
 */
package com.velredor.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Makes the screen's LoginViewModel.
 */
class LoginViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel() as T
    }
}
