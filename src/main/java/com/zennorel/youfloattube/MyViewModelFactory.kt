/*
 * Builds view models for ViewModelProvider. It supports only requests that MainViewModel
 * satisfies, and any other class throws IllegalArgumentException.
 */
package com.zennorel.youfloattube

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class MyViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        when {
            modelClass.isAssignableFrom(MainViewModel::class.java) -> return MainViewModel() as T
            else -> throw IllegalArgumentException("ViewModel not found")
        }
    }
}
