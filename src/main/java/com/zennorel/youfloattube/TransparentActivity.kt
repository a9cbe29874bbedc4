package com.zennorel.youfloattube

import android.app.Activity
import android.os.Bundle

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shown while the floating player's full panel is expanded, so back reaches the app: back collapses
 * the panel through "closeFullPlayer", and the service closes this screen with
 * "closeTrasparentActivity".
 */
class TransparentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(value: String) {
        if (value == "closeTrasparentActivity") {
            finish()
        }
    }

    // Back does not leave; the screen finishes once the service reports the panel collapsed.
    override fun onBackPressed() {
        EventBus.getDefault().post("closeFullPlayer")
    }
}
