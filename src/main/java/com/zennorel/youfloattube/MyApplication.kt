/*
 * Sets up app-wide state when the process starts. It restores the saved own key, builds the
 * dependency graph, registers a notification channel on Android O and later, and creates one
 * YouTube player view. Other screens share that view through the companion properties. Every
 * lateinit property there can be read only after onCreate has assigned it.
 * initializedYouTubePlayer is assigned only when the player's asynchronous setup succeeds, so
 * reading it sooner throws UninitializedPropertyAccessException. On success, a
 * CustomPlayerUIController is attached as the player's listener.
 */
package com.zennorel.youfloattube

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate
import android.view.View
import com.zennorel.youfloattube.dependencyinjection.AndroidModule
import com.zennorel.youfloattube.dependencyinjection.ApplicationComponent
import com.zennorel.youfloattube.dependencyinjection.DaggerApplicationComponent
import com.zennorel.youfloattube.dependencyinjection.NetworkingModule
import com.zennorel.youfloattube.dependencyinjection.RoomModule
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener

class MyApplication : MultiDexApplication() {
    companion object {
        /**
         * The setter is private, so only onCreate replaces the graph; every other class only reads
         * it.
         */
        lateinit var component: ApplicationComponent
            @JvmName("getComponent") get
            private set
        lateinit var instance : MyApplication
            @JvmName("getInstance") get
        lateinit var playerView : YouTubePlayerView
            @JvmName("getPlayerView") get
        lateinit var customPlayerUI: View
            @JvmName("getCustomPlayerUI") get
        /**
         * Stays unassigned until onInitSuccess fires, so the full-screen and floating players must
         * not touch it before then.
         */
        lateinit var initializedYouTubePlayer: YouTubePlayer
            @JvmName("getInitializedYouTubePlayer") get
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The user's own API key saved in an earlier run is the one in use again.
        Global.ownAuthKey = Global.getOwnAuthKey()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // The networking base URL can be overridden through the youfloattube.api.url system
        // property; without it, the default shown is used.
        component = DaggerApplicationComponent
                .builder()
                .roomModule(RoomModule(this))
                .androidModule(AndroidModule(this))
                .networkingModule(NetworkingModule(System.getProperty("youfloattube.api.url", "https://www.googleapis.com/")))
                .build()
        // Injection has to follow build(), because the component does not exist before then.
        component.inject(this)

        // NotificationChannel exists only from API 26, and older versions post without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel("youFloatTube", "YouFloate Tube", NotificationManager.IMPORTANCE_HIGH)
            // High importance lets notifications pop up, and clearing the sound keeps them silent.
            mChannel.setSound(null, null)
            notificationManager.createNotificationChannel(mChannel)
        }

        // Runs last, so instance and the graph are already set when the player starts up.
        initializePlayer()
    }

    /**
     * Calling this again makes a fresh view and UI and drops the references to the old ones.
     */
    fun initializePlayer() {
        playerView = YouTubePlayerView(this)
        // The custom UI is inflated before initialize, so it already exists when the success
        // callback hands it to the controller.
        customPlayerUI = playerView.inflateCustomPlayerUI(R.layout.custom_player_ui)
        playerView.initialize(object : YouTubePlayerInitListener {
            override fun onInitSuccess(youTubePlayer: YouTubePlayer) {
                initializedYouTubePlayer = youTubePlayer
                val playerUiController = CustomPlayerUIController(this@MyApplication, customPlayerUI, initializedYouTubePlayer, playerView)
                initializedYouTubePlayer.addListener(playerUiController)

            }
        }, true)
    }
}
