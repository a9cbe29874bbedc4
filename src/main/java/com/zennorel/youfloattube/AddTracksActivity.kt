/*
 * Lets the user pick songs from the repository's video list and add the checked ones to the
 * playlist whose id comes in the "playlistId" intent extra. onCreate injects dependencies, reads
 * that id, wires the search view and fills the shared songs list, which the adapter displays. Each
 * track's check flag decides what gets saved. Saving goes through addSongsToPlaylist, reached from
 * the toolbar's add-to-playlist item or from the dialog that back shows when anything is checked.
 * It writes one PlaylistVideo per checked track and then closes the screen.
 */
package com.zennorel.youfloattube

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zennorel.youfloattube.database.MyDatabase
import com.zennorel.youfloattube.database.PlaylistVideo
import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kotlinx.android.synthetic.main.activity_add_tracks.*
import javax.inject.Inject

class AddTracksActivity : AppCompatActivity(),OnTrackClickedListener {

    /**
     * Assigned in initSongs; search callbacks only fire after onCreate has finished, so
     * prepareList always finds it set.
     */
    lateinit var adapter: TracksAdapter

    /**
     * Shared with the adapter and cleared and refilled in place rather than replaced, so the
     * adapter keeps the same instance and notifyDataSetChanged is enough to redraw it.
     */
    val songs: ArrayList<Track> = ArrayList()

    @Inject
    lateinit var database: MyDatabase

    @Inject
    lateinit var myRepository: MyRepository

    /**
     * Null when the extra is missing; onCreate finishes early in that case, which is why later
     * code reads it with !!.
     */
    var playlistId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tracks)
        setSupportActionBar(toolbar)
        // Must run before initSongs, which uses myRepository straight away.
        MyApplication.component.inject(this)
        playlistId = intent?.extras?.getString("playlistId")
        supportActionBar?.setTitle(null)
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // finish() only schedules the screen to close, so onCreate stops here itself.
        if (playlistId == null) {
            finish()
            return
        }
        searchViewCode()
        initSongs()
        overridePendingTransition(R.anim.slide_in, R.anim.nothing)
    }

    override fun onBackPressed() {
        // Ask before leaving only when some songs are selected
        val track = songs.find { it.check }
        if (track != null) {
            // The Material alert theme is used only on Lollipop and newer; older versions get the
            // default dialog theme.
            val builder: AlertDialog.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder =
                    AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
            } else {
                builder = AlertDialog.Builder(this)
            }
            // Yes saves the checked songs and closes; No drops the selection and closes with the
            // same exit animation as a plain back press.
            builder.setTitle("Add songs playlist")
                .setMessage("Do you want to add selected songs to the playlist?")
                .setPositiveButton(
                    android.R.string.yes
                ) { _: DialogInterface?, _: Int ->
                    addSongsToPlaylist()
                }
                .setNegativeButton(android.R.string.no) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                    finish()
                    overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
        }
    }


    fun searchViewCode() {
        search_view.setVoiceSearch(false)
        search_view.setCursorDrawable(R.drawable.custom_cursor)
        search_view.setEllipsize(true)
        search_view.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Only a submitted query reloads the list; typing does nothing, and returning
                // false leaves the search view's own submit handling in place.
                prepareList(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        search_view.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {

            }

            override fun onSearchViewClosed() {

            }
        })
    }

    /**
     * Replaces the list contents with the repository's matches for the query. An empty result
     * leaves an empty list without touching tv_empty.
     */
    fun prepareList(query: String) {
        songs.clear()
        val videoList = myRepository.getVideoListByQuery(query)
        for (videoDetails in videoList) {
            val track = Track(
                videoDetails.id,
                videoDetails.title,
                videoDetails.thumbnail,
                videoDetails.duration,
                videoDetails.channelName,
                videoDetails.id == playlistId
            )
            songs.add(track)
        }
        adapter.notifyDataSetChanged()
    }

    private fun addSongsToPlaylist() {
        for (song in songs) {
            Log.i("dsdda", "sdsddfss " + song)
            if (song.check) {
                // playlistId is non-null here because onCreate finishes before any list or menu is
                // set up when it is null.
                val playlistVideo = PlaylistVideo(0, playlistId!!, song.id)
                myRepository.addVideoToPlaylist(playlistVideo)
            }
        }
        // Runs after the loop, so every insert has been issued before the screen closes.
        finish()
        overridePendingTransition(R.anim.nothing, R.anim.slide_exit)
    }


    private fun initSongs() {
        rv_songs.layoutManager = LinearLayoutManager(this)
        // The activity is passed as the OnTrackClickedListener for row events.
        adapter = TracksAdapter(songs,this@AddTracksActivity, this)
        rv_songs.adapter = adapter
        songs.clear()
        val videoList = myRepository.getVideoList()
        for (videoDetails in videoList) {
            // Skip songs already in the playlist
            val songAddedToPlaylist =
                myRepository.isSongPresentInPlaylist(playlistId!!, videoDetails.id)
            // A non-null lookup means the video is already in this playlist.
            if (songAddedToPlaylist != null) {
                continue
            }
            val track = Track(
                videoDetails.id,
                videoDetails.title,
                videoDetails.thumbnail,
                videoDetails.duration,
                videoDetails.channelName,
                videoDetails.id == playlistId
            )
            songs.add(track)
        }

        // The empty message depends on what is left after the filter. For example, if every video
        // is already in the playlist, the list stays empty and tv_empty shows.
        if (songs.isEmpty()) {
            tv_empty.visibility = View.VISIBLE
        } else {
            tv_empty.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()

    }


    override fun onTrackClick(item: Track) {

    }

    override fun onTrackAddClick(item: Track) {

    }

    /**
     * menu_dash is inflated here with its search and add items hidden, leaving
     * action_add_to_playlist as the entry that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dash, menu)
        val searchItem = menu.findItem(R.id.action_search)
        searchItem.isVisible = false
        val addItem = menu.findItem(R.id.action_add)
        addItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_to_playlist -> {
                addSongsToPlaylist()
                true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

}
