/*
 * Handles player broadcasts: when the playingFrom extra equals "activity", it sends
 * MiniModeService a "pause" action. A missing or different extra is ignored.
 */
package com.zennorel.youfloattube

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class PlayerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i("gcghvh", "PlayerReceiver" + intent?.extras?.get("playingFrom"))
        if(intent != null && intent.extras != null && intent.extras.containsKey("playingFrom") && intent.extras.get("playingFrom").equals("activity")){
            val startIntent = Intent(context, MiniModeService::class.java)
            startIntent.action = "pause"
            // A null context starts nothing.
            context?.startService(startIntent)
        }
    }
}
