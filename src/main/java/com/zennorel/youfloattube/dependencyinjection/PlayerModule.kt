/*
 * Creates a YouTubePlayerView, inflates the custom controls layout into it, and starts player
 * initialization, wiring a CustomPlayerUIController once the player reports success. It carries no
 * Dagger annotations, so callers construct it and call its methods themselves, creating the view
 * with provideYouTubePlayerView first and passing it into the other two.
 */
package com.zennorel.youfloattube.dependencyinjection

import android.app.Application
import android.view.View

import com.zennorel.youfloattube.CustomPlayerUIController
import com.zennorel.youfloattube.MyApplication
import com.zennorel.youfloattube.R
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

class PlayerModule constructor(val application: Application) {

    /**
     * Null until onInitSuccess assigns it; the player may initialize after provideYouTubePlayer
     * returns.
     */
    var initializedYouTubePlayer: YouTubePlayer? = null

    fun provideYouTubePlayerView(): YouTubePlayerView {
        return YouTubePlayerView(application)
    }

    fun provideCustomPlayerUI(playerView: YouTubePlayerView): View {
        return playerView.inflateCustomPlayerUI(R.layout.custom_player_ui)
    }

    fun provideYouTubePlayer(customPlayerUI: View, playerView: YouTubePlayerView): YouTubePlayer? {
        // The listener and the flag true are handed to initialize; the controller created in
        // onInitSuccess receives this module's Application, customPlayerUI, the new player and
        // playerView.
        MyApplication.playerView.initialize(object : YouTubePlayerInitListener {
            override fun onInitSuccess(iYouTubePlayer: YouTubePlayer) {
                initializedYouTubePlayer = iYouTubePlayer

                val playerUIController = CustomPlayerUIController(
                        application,
                        customPlayerUI,
                        iYouTubePlayer,
                        playerView
                )
                MyApplication.initializedYouTubePlayer?.addListener(playerUIController)
            }
        }, true)

        return initializedYouTubePlayer
    }
}
