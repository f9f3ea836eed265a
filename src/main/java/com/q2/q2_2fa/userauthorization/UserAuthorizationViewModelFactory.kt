/*
 * Builds UserAuthorizationViewModel from the two constructor values it holds. create accepts any
 * class that UserAuthorizationViewModel can be assigned to, such as ViewModel itself or the exact
 * class, and throws IllegalArgumentException for anything else.
 */
package com.q2.q2_2fa.userauthorization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UserAuthorizationViewModelFactory(
    private val deviceDescription: String,
    private val authenticatingDeviceType: String?
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UserAuthorizationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserAuthorizationViewModel(
                deviceDescription,
                authenticatingDeviceType
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
