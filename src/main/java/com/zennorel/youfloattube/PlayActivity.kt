/*
 * Full-screen player. It borrows the app's shared YouTube view and player and loads the video
 * given in the intent. It drives play/pause, next/previous within the given playlist, the
 * repeat/shuffle toggles and a seek bar. When the user leaves, it hands the video, position, modes
 * and playlist to MiniModeService so playback can go on in a floating window. This happens on back
 * press while overlays are allowed, or once the overlay permission is granted. onCreate must read
 * the extras before init(), because init() uses video and seekTo. onDestroy removes the listeners
 * that init() adds.
 */
package com.zennorel.youfloattube

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker
import kotlinx.android.synthetic.main.activity_play.*

class PlayActivity : AppCompatActivity() {

    // Start position in seconds, taken from the seekTo extra; 0 when that extra is absent.
    internal var seekTo: Float = 0f
    // Tracks the current second and video id, which are read at hand-off so the floating player
    // resumes at the same point.
    var tracker = YouTubePlayerTracker()
    var initializedYouTubePlayer: YouTubePlayer? = null
    // Set once the overlay settings screen returns, so that a later back press leaves instead of
    // asking again.
    var isOverlayPermissionAsked = false
    var dX: Float = 0f
    var dY: Float = 0f
    var isPaused = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var repeat = false
    var shuffle = false
    // Gives the order for next and previous; videos are matched by id, not by position.
    var playlist = ArrayList<Video>()
    // Starts true because loading a video begins playback; after that, only the player listener
    // updates it.
    var playing = true

    // Assigned in onCreate before init(); without a video extra the activity finishes first, so
    // this is never read unassigned.
    lateinit var video: Video

    // Keeps the play button, playing and the seek bar in step with the player.
    private val playerListener = object : AbstractYouTubePlayerListener() {
        // Buffering and ended states leave the icon as it is; only playing and paused switch it.
        override fun onStateChange(state: PlayerConstants.PlayerState) {
            if (state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.PAUSED) {
                playing = state == PlayerConstants.PlayerState.PLAYING
                iv_play.setImageDrawable(ContextCompat.getDrawable(this@PlayActivity,
                        if (playing) R.drawable.ic_pause_white else R.drawable.ic_play_white))
            }
        }

        // Seek bar units are whole seconds, so 213.7 s gives a max of 213.
        override fun onVideoDuration(duration: Float) {
            seekBar.max = duration.toInt()
        }

        override fun onCurrentSecond(second: Float) {
            seekBar.progress = second.toInt()
        }
    }

    private fun init() {
        // The shared player view may still sit in the floating player's window.
        val playerView = MyApplication.playerView
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        fullPlayerView.addView(playerView)
        initializedYouTubePlayer = MyApplication.initializedYouTubePlayer
        // Both listeners go onto the shared player, which outlives this activity, so onDestroy
        // must remove them.
        initializedYouTubePlayer?.addListener(tracker)
        initializedYouTubePlayer?.addListener(playerListener)
        initializedYouTubePlayer?.loadVideo(video.id, seekTo)

        iv_play.setOnClickListener {
            if (playing) initializedYouTubePlayer?.pause() else initializedYouTubePlayer?.play()
        }
        iv_next.setOnClickListener {
            // Nothing happens at the last item or when the current id is missing: with size 3,
            // index 2 falls outside 0 until 2, and -1 fails too.
            val index = playlist.indexOfFirst { it.id == video.id }
            if (index in 0 until playlist.size - 1) {
                video = playlist[index + 1]
                initializedYouTubePlayer?.loadVideo(video.id, 0f)
            }
        }
        iv_prev.setOnClickListener {
            val index = playlist.indexOfFirst { it.id == video.id }
            // Index 0 has no earlier video, and -1 means the current video is not in the list.
            if (index > 0) {
                video = playlist[index - 1]
                initializedYouTubePlayer?.loadVideo(video.id, 0f)
            }
        }
        // Repeat and shuffle exclude each other, as in the floating player.
        iv_repeat.setOnClickListener {
            // Only the flags and icons change here; the flags take effect when they are passed on
            // to MiniModeService.
            repeat = !repeat
            if (repeat) shuffle = false
            showModes()
        }
        iv_shuffle.setOnClickListener {
            shuffle = !shuffle
            if (shuffle) repeat = false
            showModes()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress that onCurrentSecond sets has fromUser false, so playback updates do
                // not seek back into the player.
                if (fromUser) initializedYouTubePlayer?.seekTo(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    // Redraws both icons from the flags, so each mode shows green when on and grey when off.
    private fun showModes() {
        iv_repeat.setImageDrawable(ContextCompat.getDrawable(this, if (repeat) R.drawable.ic_repeat_green else R.drawable.ic_repeat_grey))
        iv_shuffle.setImageDrawable(ContextCompat.getDrawable(this, if (shuffle) R.drawable.ic_shuffle_green else R.drawable.ic_shuffle_grey))
    }

    // Without these removals, the player would go on calling into views of the destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        initializedYouTubePlayer?.removeListener(tracker)
        initializedYouTubePlayer?.removeListener(playerListener)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        firebaseAnalytics.setCurrentScreen(this, "Play Activity", null)
        isPaused = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        Log.i("sdjhbsnc", "sdjfsjnd " + this.intent.extras)

        // A missing bundle or a missing video key ends the activity before any view is set up.
        if (intent.extras != null && intent.extras.containsKey("video")) {
            video = intent.getSerializableExtra("video") as Video
            playlist = intent.extras.getSerializable("playlist") as ArrayList<Video>
            seekTo = intent.getFloatExtra("seekTo", 0f)
            repeat = intent.getBooleanExtra("repeat", false)
            shuffle = intent.getBooleanExtra("shuffle", false)
        } else
            return finish()

        // Repeat wins when both flags are set.
        if (repeat){
            iv_repeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_green))
        } else if(shuffle){
            iv_shuffle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_green))
        }

        init()

        // Overlays need no permission before Android M; otherwise the service gets its "sar"
        // action only while the permission is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            val startIntent = Intent(this, MiniModeService::class.java)
            startIntent.action = "sar"
            startService(startIntent)
        }

        overridePendingTransition(R.anim.slide_in, R.anim.nothing)
    }

    // Volume keys step the seek bar by one, and the player with it, instead of changing the system
    // volume; returning true consumes the key.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val progress = seekBar.progress
                // SeekBar clamps progress to 0..max, so at max 213 a press on volume up stays at
                // 213 and seeks there again.
                seekBar.progress = progress + 1
                initializedYouTubePlayer?.seekTo(seekBar.progress.toFloat())
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val progress = seekBar.progress
                seekBar.progress = progress - 1
                initializedYouTubePlayer?.seekTo(seekBar.progress.toFloat())
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        Log.i("dfsfsfd", "dfsfsfd faj  " + requestCode + " hfg " + resultCode + " vgd " + initializedYouTubePlayer)
        // 55 is the request code used when asking for the overlay permission
        if (requestCode == 55) {
            // Set before the check, so that the next back press exits even if the permission was
            // refused.
            isOverlayPermissionAsked = true
            // When the permission is still missing, a toast explains why and the activity stays
            // open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Overlay permission is necessary for playing video floating mode", Toast.LENGTH_SHORT).show()
                return
            }
            // With no player yet, nothing is handed off and the activity stays open.
            if (initializedYouTubePlayer != null) {
                val startIntent = Intent(this, MiniModeService::class.java)
                startIntent.putExtra("seekTo", tracker.currentSecond)
                startIntent.putExtra("id", tracker.videoId)
                startIntent.putExtra("repeat", repeat)
                startIntent.putExtra("shuffle", shuffle)
                // Passes the activity's title together with the video and playlist.
                startIntent.putExtra("title", title)
                startIntent.putExtra("video", video)
                startIntent.putExtra("playlist", playlist)
                startService(startIntent)
                // Finishing after starting the service leaves only the floating player, and the
                // slide-out animation replaces the default one.
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
            }
        }
    }

    // There are three outcomes. With overlays allowed, playback is handed to the floating player
    // and the activity exits. On the first press without permission, the settings screen opens. On
    // any later press, the activity just exits.
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (initializedYouTubePlayer != null) {
                val startIntent = Intent(this, MiniModeService::class.java)
                startIntent.putExtra("seekTo", tracker.currentSecond)
                startIntent.putExtra("id", tracker.videoId)
                startIntent.putExtra("repeat", repeat)
                startIntent.putExtra("shuffle", shuffle)
                startIntent.putExtra("title", title)
                startIntent.putExtra("video", video)
                startIntent.putExtra("playlist", playlist)
                startService(startIntent)
                firebaseAnalytics.logEvent("MiniModeIconStartedFromBackpress", null)
            }
            super.onBackPressed()
            overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
        } else {
            if (!isOverlayPermissionAsked) {
                val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this@PlayActivity.packageName))
                // Request code 55 sends the result to onActivityResult, which starts the floating
                // player if the permission was granted.
                startActivityForResult(myIntent, 55)
            } else {
                super.onBackPressed()
                overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
            }
        }
    }

    // Gives one listener to every view the constraint Group references, finding each by id from
    // the root view.
    fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
