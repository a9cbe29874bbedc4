package com.zennorel.youfloattube

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered by the floating player for screen off, screen on and user present: screen off sends
 * MiniModeService "screenLock", the other two "screenOn".
 */
class ScreenOnOffReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val startIntent = Intent(context, MiniModeService::class.java)
        startIntent.action = if (intent?.action == Intent.ACTION_SCREEN_OFF) "screenLock" else "screenOn"
        context?.startService(startIntent)
    }
}
