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
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker
import kotlinx.android.synthetic.main.activity_play.*

class PlayActivity : AppCompatActivity() {

    // Start position taken from the "seekTo" extra, 0 when absent.
    internal var seekTo: Float = 0.toFloat()
    var tracker = YouTubePlayerTracker()
    // While null, neither back press nor the permission result hands playback to MiniModeService.
    var initializedYouTubePlayer: YouTubePlayer? = null
    // Makes the overlay settings screen open at most once; after that, back simply leaves.
    var isOverlayPermissionAsked = false
    var dX: Float = 0.toFloat()
    var dY: Float = 0.toFloat()
    var isPaused = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    var repeat = false
    var shuffle = false
    var playlist = ArrayList<Video>()
    var playing = true

    lateinit var video: Video

    private fun init() {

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

        // The sender must put "playlist" as an ArrayList of Video, or the cast throws.
        if (intent.extras != null && intent.extras.containsKey("video")) {
            video = intent.getSerializableExtra("video") as Video
            playlist = intent.extras.getSerializable("playlist") as ArrayList<Video>
            seekTo = intent.getFloatExtra("seekTo", 0.toFloat())
            repeat = intent.getBooleanExtra("repeat", false)
            shuffle = intent.getBooleanExtra("shuffle", false)
        } else
            finish()

        // Both modes share one icon, and repeat wins when both flags are set.
        if (repeat){
            iv_repeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_repeat_green))
        } else if(shuffle){
            iv_repeat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_shuffle_green))
        }

        init()

        // Overlay permission only exists from API M; below that it counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            val startIntent = Intent(this, MiniModeService::class.java)
            startIntent.action = "sar"
            startService(startIntent)
        }

        overridePendingTransition(R.anim.slide_in, R.anim.nothing)
    }

    // Volume keys step the seek bar by one instead of changing the system volume; returning true
    // consumes the key.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val progress = seekBar.progress
                seekBar.progress = progress + 1
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val progress1 = seekBar.progress
                seekBar.progress = progress1 - 1
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        Log.i("dfsfsfd", "dfsfsfd faj  " + requestCode + " hfg " + resultCode + " vgd " + initializedYouTubePlayer)
        // 55 is the request code used when asking for the overlay permission
        if (requestCode == 55 && initializedYouTubePlayer != null) {
            // Recorded even when denied, so the next back press exits instead of reopening
            // settings.
            isOverlayPermissionAsked = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Overlay permission is necessary for playing video floating mode", Toast.LENGTH_SHORT).show()
                return
            }
            if (initializedYouTubePlayer != null) {
                val startIntent = Intent(this, MiniModeService::class.java)
                // Same playback state as onBackPressed sends, so mini mode resumes at the same
                // second and playlist.
                startIntent.putExtra("seekTo", tracker.currentSecond)
                startIntent.putExtra("id", tracker.videoId)
                startIntent.putExtra("repeat", repeat)
                startIntent.putExtra("shuffle", shuffle)
                startIntent.putExtra("title", title)
                startIntent.putExtra("video", video)
                startIntent.putExtra("playlist", playlist)
                startService(startIntent)
                finish()
                overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
            }
        }
    }

    override fun onBackPressed() {
        // With overlay permission, back hands playback to mini mode; without it, the permission is
        // asked for once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            if (initializedYouTubePlayer != null) {
                val startIntent = Intent(this, MiniModeService::class.java)
                startIntent.setAction("backpressed")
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
                // Request code 55 is matched in onActivityResult.
                startActivityForResult(myIntent, 55)
            } else {
                super.onBackPressed()
                overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
            }
        }
    }

    // Applies one listener to every view the Group references, looked up from the group's root
    // view.
    fun Group.setAllOnClickListener(listener: View.OnClickListener?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }
}
