/*
 * Shows one list of songs and lets the user play or remove them: recently added when type is 1,
 * recently played when type is 2, otherwise the songs of one playlist. The list is rebuilt from
 * the injected repository on every resume into a single list that the adapter displays. Tapping a
 * song checks overlay permission, then starts MiniModeService with the whole list as the queue,
 * records the play and posts a VideoDetails event one second later. Removing a song asks for
 * confirmation, updates the list and adapter, then deletes in a scope that depends on type.
 * onCreate reads type, playlist id and title from the arguments that newInstance stores, and the
 * adapter set up in onViewCreated must exist before onResume calls loadSongs.
 */
package com.zennorel.youfloattube

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zennorel.youfloattube.database.RecentlyPlayed
import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.google.firebase.analytics.FirebaseAnalytics

import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class SongslistFragment : Fragment(), OnVideoClickedListener {

    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Captured in onPrepareOptionsMenu so the empty-list click in loadSongs can trigger the add
     * action; while it is null that click does nothing.
     */
    var menu : Menu? = null

    @Inject
    lateinit var myRepository: MyRepository

    /**
     * 1 means recently added, 2 recently played; any other value, including null when no arguments
     * were given, takes the playlist branches.
     */
    private var type: Int? = null
    /**
     * Dereferenced with !! in the playlist branches, so it must be set whenever type is neither 1
     * nor 2; it is also handed to AddTracksActivity.
     */
    private var playlistId: String? = null
    /**
     * Shown as the toolbar title and sent to the service as "playingFrom".
     */
    private var playlistTitle: String = ""

    /**
     * The adapter is built over this list, so it is only changed in place (clear, add, remove) and
     * each change is followed by notifyDataSetChanged.
     */
    val list = ArrayList<Video>()
    // Its own adapter, as each LibraryFragment has its own.
    lateinit var adapter: LibraryAdapter


    /**
     * Despite the callback's name, this asks whether to remove the item from the list currently
     * shown.
     */
    override fun onItemAddClick(item: Video) {

        // Stops here when detached, because the context!! below would throw.
        if(!isAdded)
            return

        val builder = AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)

        if (type == 1) {
            builder.setMessage("Are you sure you want to remove this song from Recently Added?")
                .setTitle("Remove song from Recently Added")
        }else if (type == 2) {
            builder.setMessage("Are you sure you want to remove this song from Recently Played?")
                .setTitle("Remove song from Recently Played")
        } else {
            builder.setMessage("Are you sure you want to remove this song from this playlist?")
                .setTitle("Remove song from Playlist")
        }

        // The list and adapter change before the repository call, so the row disappears right away
        // whatever the deletion does.
        builder.setPositiveButton(
            android.R.string.yes
        ) { dialog, which ->
            if (type == 1) {
                // In recently added, removal deletes the video itself and also clears it from
                // recently played and from every playlist.
                list.remove(item)
                adapter.notifyDataSetChanged()
                myRepository.deleteVideo(item.id)
                myRepository.deleteFromRecentlyPlayed(item.id)
                myRepository.deleteFromAllPlaylists(item.id)
            }else if (type == 2) {
                list.remove(item)
                adapter.notifyDataSetChanged()
                // In recently played only that history entry goes; the video stays in the library.
                myRepository.deleteFromRecentlyPlayed(item.id)
            } else {
                list.remove(item)
                adapter.notifyDataSetChanged()
                // In a playlist only the link to this playlist is removed.
                myRepository.deleteFromPlaylist(playlistId!!, item.id)
            }
        }.setNegativeButton(
            android.R.string.no
        ) { dialog, which -> dialog.dismiss() }.setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    override fun onItemClick(item: Video) {
        // Below Android M on MIUI the pop-up permission is checked through ReflectUtils; from M
        // on, Settings.canDrawOverlays is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Global.isMIUI() && !ReflectUtils.canDrawOverlaysUsingReflection(context)) {
            Log.i("asdasdasd", "asdadasd")
            showMIUIDialog("Please provide 'Display pop-up window' permission for using floating youtube player")
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            showOthersDialog("Please provide 'Apps that can appear on top' permission for using floating youtube player")
        }else{
            // The whole list goes to the service as the playlist, along with the tapped item and
            // its id.
            val serviceIntent = Intent(context, MiniModeService::class.java)
            serviceIntent.putExtra("id", item.id)
            serviceIntent.putExtra("video", item)
            serviceIntent.putExtra("playingFrom", playlistTitle)
            serviceIntent.putExtra("playlist", list)
            context?.startService(serviceIntent)
        }
        // Runs after whichever branch was taken, so the play is recorded and the event posted even
        // when only a permission dialog was shown.
        val videoPlaying = RecentlyPlayed(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        myRepository.insertRecentlyPlayed(videoPlaying)
        val eventData = VideoDetails(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        // The event is posted one second later on the thread's Handler.
        Handler().postDelayed({
            EventBus.getDefault().post(eventData)
        },1000)
        mFirebaseAnalytics.logEvent("SongslistItemClicked", null)
    }

    /**
     * Injection comes first because the fields it fills are used as soon as the view is built and
     * resumed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.component.inject(this)
        arguments?.let {
            // Keys match those written by newInstance.
            type = it.getInt("param1")
            playlistId = it.getString("param2")
            playlistTitle = it.getString("param3")
            (activity as BaseActivity).findViewById<TextView>(R.id.toolbar_title)?.text = playlistTitle
        }
        // Needed so onPrepareOptionsMenu is called to hide items and capture the menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_songslist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    /**
     * Must run before loadSongs, as adapter is lateinit and loadSongs calls notifyDataSetChanged
     * on it.
     */
    private fun init() {
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_songs).layoutManager = LinearLayoutManager(context)
        adapter = LibraryAdapter(list, context, this)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_songs).adapter = adapter
    }

    /**
     * Reloading on every resume picks up songs added in AddTracksActivity or changed elsewhere
     * while away.
     */
    override fun onResume() {
        super.onResume()
        loadSongs()
    }

    /**
     * Puts the toolbar title back to "Playlists" and, after one second, posts a VideoDetails whose
     * text fields are all empty.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as BaseActivity).findViewById<TextView>(R.id.toolbar_title)?.text = "Playlists"
        val eventData = VideoDetails(0, "", "", "", "", "")
        Handler().postDelayed({
            EventBus.getDefault().post(eventData)
        },1000)
    }

    /**
     * Clears and refills the shared list from the repository each call, so a second call never
     * duplicates rows.
     */
    fun loadSongs() {
        list.clear()
        if (type == 1) {
            myRepository.getRecentlyAdded().forEach {
                list.add(Video(it.id, it.title, it.thumbnail, it.duration, it.channelName))
            }
            // For the two history lists the empty text leads to search; the index bar is hidden
            // for both.
            if(list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_empty).text = "You haven't added any songs to local library, click here to add some awesomeness"
                requireView().findViewById<TextView>(R.id.tv_empty).setOnClickListener {

                    (activity as BaseActivity).gotoSearch()

                }
            }
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_songs).setIndexBarVisibility(false)
        }else if(type == 2) {
            myRepository.getRecentlyPlayed().forEach {
                list.add(Video(it.id, it.title, it.thumbnail, it.duration, it.channelName))
            }
            if(list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_empty).text = "You haven't played any songs yet, click here to play some awesomeness"
                requireView().findViewById<TextView>(R.id.tv_empty).setOnClickListener {

                    (activity as BaseActivity).gotoSearch()

                }
            }
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_songs).setIndexBarVisibility(false)
        } else {
            // Playlist songs keep the index bar at its layout default.
            myRepository.getPlaylistSongs(playlistId!!).forEach {
                list.add(Video(it.id, it.title, it.thumbnail, it.duration, it.channelName))
            }
        }
        // Both branches notify the adapter, so rows removed by the clear above also vanish when
        // the list ends up empty.
        if(list.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            // Recently added/played lists keep their search listener set above
            if (type != 1 && type != 2) {
                // For an empty playlist, tapping the message acts like the add menu item and opens
                // AddTracksActivity.
                requireView().findViewById<TextView>(R.id.tv_empty).setOnClickListener {
                    menu?.findItem(R.id.action_add)?.let { onOptionsItemSelected(it) }
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Search and add-to-playlist are always hidden; add is hidden too for the history lists, which
     * have no playlist to add to.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        this.menu = menu
        val searchItem = menu.findItem(R.id.action_search)
        searchItem.isVisible = false
        val addToPlaylistItem = menu.findItem(R.id.action_add_to_playlist)
        addToPlaylistItem.isVisible = false
        if(type == 1 || type == 2) {
            val addItem = menu.findItem(R.id.action_add)
            addItem.isVisible = false
        }
    }

    /**
     * Opens AddTracksActivity for this playlist with request code 1; the reload in onResume shows
     * the new songs on return.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                val intent = Intent(context, AddTracksActivity::class.java)
                intent.putExtra("playlistId", playlistId)
                startActivityForResult(intent, 1)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds the MIUI permission prompt; every exception while building or handling it is
     * swallowed, so a failure shows nothing.
     */
    fun showMIUIDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                .setTitle("Permission needed")
                .setMessage(text)
                .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                    try {
                        // Global.onDisplayPopupPermission is given the context to take the user to
                        // the pop-up permission.
                        Global.onDisplayPopupPermission(context)
                    } catch (e: java.lang.Exception) {

                    }
                })
                .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { dialog, which ->
                    try {
                        dialog?.dismiss()
                        Toast.makeText(context, "'Display pop-up window' permission is mandatory for using floating youtube player", Toast.LENGTH_SHORT).show()
                    } catch (e: java.lang.Exception) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show()
        } catch (e: Exception) {

        }
    }

    /**
     * Used from Android M on: "grant" opens the overlay permission screen for this package with
     * request code 55, and "no" shows a toast saying it is mandatory.
     */
    fun showOthersDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                .setTitle("Permission needed")
                .setMessage(text)
                .setPositiveButton("grant", DialogInterface.OnClickListener { dialog, which ->
                    try {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context?.packageName))
                        startActivityForResult(intent, 55)
                    } catch (e: java.lang.Exception) {

                    }
                })
                .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { dialog, which ->
                    try {
                        Toast.makeText(context, "'Apps that can appear on top' permission is mandatory for using floating youtube player", Toast.LENGTH_SHORT).show()
                        dialog?.dismiss()
                    } catch (e: java.lang.Exception) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show()
        } catch (e: Exception) {

        }
    }

    /**
     * The keys written here are the ones onCreate reads back, so both must change together.
     */
    companion object {
        @JvmStatic
        fun newInstance(type: Int, playlistId: String, playlistTitle: String) =
            SongslistFragment().apply {
                arguments = Bundle().apply {
                    putInt("param1", type)
                    putString("param2", playlistId)
                    putString("param3", playlistTitle)
                }
            }
    }
}
