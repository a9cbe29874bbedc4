package com.zennorel.youfloattube

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.google.gson.JsonElement
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Retrofit

import javax.inject.Inject

/**
 * The floating player service: MiniModeServiceBase holds its body, this class the up-next list and
 * the helpers the body uses.
 */
class MiniModeService : MiniModeServiceBase(), OnTrackClickedListener {
    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var repository: MyRepository

    var playing: Boolean
        get() = isPlaying
        set(value) {
            isPlaying = value
        }

    // The full player's play button.
    var fsPlay: ImageView? = null

    /**
     * Index of the last up-next track whose duration has been filled; -1 means none yet.
     */
    var count = -1
    val upNext = ArrayList<Track>()
    lateinit var rvUpnext: RecyclerView

    override fun onCreate() {
        MyApplication.component.inject(this)
        super.onCreate()
        // Stopped for want of the overlay permission: there are no windows.
        if (mfullPlayerView == null) return
        fsPlay = mfullPlayerView.findViewById<ImageView>(R.id.iv_play)
        rvUpnext = mfullPlayerView.findViewById<RecyclerView>(R.id.rv_upnext)
        rvUpnext.layoutManager = LinearLayoutManager(this)
        rvUpnext.adapter = UpNextAdapter(upNext, this, this)
    }

    /**
     * Fills up next with the related videos of the session's video, then their durations.
     */
    fun loadUpNext() {
        val key = if (!Global.ownAuthKey.equals("")) Global.ownAuthKey else Global.authKey
        val videoId = video.id
        upNext.clear()
        count = -1
        rvUpnext.adapter?.notifyDataSetChanged()
        // The calls run on io. The tracks join the list that the adapter shows on the main thread,
        // in the same turn as the consumer that tells the adapter of them, so no layout comes
        // between.
        retrofit.create(MyAPIService::class.java).getRelatedVideos(videoId, "", key)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    val items = JSONObject(it.toString()).getJSONArray("items")
                    val ids = StringBuffer("")
                    val found = ArrayList<Track>()
                    for (i in 0 until items.length()) {
                        val id = items.getJSONObject(i).getJSONObject("id").get("videoId").toString()
                        val snippet = items.getJSONObject(i).getJSONObject("snippet")
                        if (i > 0) ids.append(",")
                        ids.append(id)
                        found.add(Track(id, snippet.get("title").toString(),
                                snippet.getJSONObject("thumbnails").getJSONObject("high").get("url").toString(),
                                "", snippet.getString("channelTitle"), id == videoId))
                    }
                    retrofit.create(MyAPIService::class.java).videoDetails(ids.toString(), key).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { upNext.addAll(found) }
                }
                .subscribe(RelatedVideosConsumer(this), ErrorLogger)
    }

    /** The duration of the details item whose id is id, with SearchFragment's rules. */
    fun durationById(items: JSONArray, id: String): String = SearchFragment().durationById(items, id)

    override fun onTrackClick(item: Track) {
        video = Video(item.id, item.title, item.thumbnail, item.duration, item.channelName)
        MyApplication.initializedYouTubePlayer.loadVideo(item.id, 0f)
        for (track in upNext) {
            track.check = track.id == item.id
        }
        rvUpnext.adapter?.notifyDataSetChanged()
        showNotification(video.title)
    }

    override fun onTrackAddClick(item: Track) {
        val videoDetails = VideoDetails(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        repository.insertVideoDetails(videoDetails)
        Handler(Looper.getMainLooper()).postDelayed(TrackAddRunnable(videoDetails), 1000)
    }

    /**
     * Keeps the mini-mode controls in step with the player. The Alt views are optional second
     * copies and are updated only when they are not null.
     */
    class PlayerStateListener(private val miniModeService: MiniModeService, private val ivRepeat: ImageView, private val ivRepeatAlt: ImageView?, private val ivShuffle: ImageView,
                              private val ivShuffleAlt: ImageView?, private val ivNext: ImageView, private val ivPlay: ImageView, private val ivPlayAlt: ImageView?) : AbstractYouTubePlayerListener() {

        override fun onReady() {
            try {
                // Repeat wins over shuffle. When repeat is set, the shuffle icon is left as it is
                // even if shuffle is also set.
                if (miniModeService.repeat) {
                    ivRepeat.setImageDrawable(ContextCompat.getDrawable(ivRepeat.context, R.drawable.ic_repeat_green))
                    if (ivRepeatAlt != null) {
                        ivRepeatAlt.setImageDrawable(ContextCompat.getDrawable(ivRepeatAlt.context, R.drawable.ic_repeat_green))
                    }
                } else if (miniModeService.shuffle) {
                    ivShuffle.setImageDrawable(ContextCompat.getDrawable(ivShuffle.context, R.drawable.ic_shuffle_green))
                    if (ivShuffleAlt != null) {
                        ivShuffleAlt.setImageDrawable(ContextCompat.getDrawable(ivShuffle.context, R.drawable.ic_shuffle_green))
                    }
                }
            } catch (e: Exception) {
            }
        }

        override fun onStateChange(state: PlayerConstants.PlayerState) {
            try {
                when (state) {
                    // A finished track advances through a click on the next button, so it runs the
                    // same path as a user tap. Nothing happens until the player is initialized.
                    PlayerConstants.PlayerState.ENDED -> if (MyApplication.initializedYouTubePlayer != null) {
                        ivNext.performClick()
                    }
                    // With restrictForOreo set, playback is paused as soon as it starts. No icon,
                    // playing flag or notification changes.
                    PlayerConstants.PlayerState.PLAYING -> if (miniModeService.restrictForOreo) {
                        MyApplication.initializedYouTubePlayer?.pause()
                    } else {
                        ivPlay.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_pause))
                        if (ivPlayAlt != null) {
                            ivPlayAlt.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_pause))
                        }
                        if (miniModeService.fsPlay != null) {
                            miniModeService.fsPlay!!.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_pause_white))
                        }
                        miniModeService.playing = true
                        miniModeService.showNotification(miniModeService.video.title)
                    }
                    PlayerConstants.PlayerState.PAUSED -> {
                        ivPlay.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_play_button))
                        if (ivPlayAlt != null) {
                            ivPlayAlt.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_play_button))
                        }
                        if (miniModeService.fsPlay != null) {
                            miniModeService.fsPlay!!.setImageDrawable(ContextCompat.getDrawable(ivPlay.context, R.drawable.ic_play_white))
                        }
                        miniModeService.playing = false
                        // The pause notification follows the same restriction as the PLAYING
                        // branch.
                        if (!miniModeService.restrictForOreo) {
                            miniModeService.showNotification(miniModeService.video.title)
                        }
                    }
                    PlayerConstants.PlayerState.UNSTARTED -> {}
                }
            } catch (e: Exception) {
            }
        }
    }

    class RelatedVideosConsumer(
            private val miniModeService: MiniModeService) : Consumer<JsonElement> {

        override fun accept(jsonElement: JsonElement) {
            try {
                val jsonArray = JSONObject(jsonElement.toString()).getJSONArray("items")
                var i = 0
                // The tracks after count are the ones the adapter has not been told of yet.
                val start = miniModeService.count + 1
                try {
                    // fill in durations of the up-next tracks after the current count
                    var k = start
                    // k starts just past count and runs up to the last up-next index, while i
                    // counts the tracks filled, each from the details item with its id. With
                    // count 4 and size 8, indices 5..7 are filled.
                    val l = miniModeService.upNext.size - 1
                    // When no track follows count, the loop is skipped and i stays 0.
                    if (k <= l)
                        do {
                            miniModeService.upNext[k].duration = miniModeService.durationById(jsonArray, miniModeService.upNext[k].id)
                            i++
                        } while (k++ != l)
                } catch (ignored: Exception) {
                }

                // count advances by the tracks filled above.
                miniModeService.count += i

                // The response comes on the main thread, in the turn that added the tracks, so the
                // adapter hears of them before any layout.
                miniModeService.rvUpnext.adapter?.notifyItemRangeInserted(start, i)
            } catch (e: Exception) {
                ErrorLogger.accept(e)
            }

        }
    }
    /**
     * Only the message is logged, at verbose level. The stack trace is dropped.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.v("TAG ", "caught" + throwable.localizedMessage)
        }
    }
    /**
     * Returning true claims every touch, so views beneath never receive one.
     */
    object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }
    /**
     * Posts the details on the default EventBus when run, so the post can be scheduled on a
     * Handler or executor.
     */
    class TrackAddRunnable(private val videoDetails: VideoDetails) : Runnable {
        override fun run() {
            EventBus.getDefault().post(videoDetails)
        }
    }
    /**
     * Returning false leaves every key event to default handling.
     */
    object NoOpKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            return false
        }
    }
}
