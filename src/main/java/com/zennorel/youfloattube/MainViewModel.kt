/*
 * Holds an observable flag, read through data binding, for whether the player shows.
 */
package com.zennorel.youfloattube

import android.arch.lifecycle.ViewModel
import android.databinding.ObservableBoolean

class MainViewModel : ViewModel() {
        var playerIsShowing = ObservableBoolean(false)
    }
