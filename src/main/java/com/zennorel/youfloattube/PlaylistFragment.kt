package com.zennorel.youfloattube

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zennorel.youfloattube.database.PlaylistDetails
import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.dependencyinjection.MyRepository

import java.util.UUID

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The Playlists tab: Recently Added, Recently Played and the user's playlists with their track
 * counts. Opening any of them shows it in a SongslistFragment; playlists are created from the
 * toolbar's add item and removed from their rows.
 */
class PlaylistFragment : Fragment(), OnPlaylistClickedListener {

    private var param1: String? = null
    private var param2: String? = null

    @Inject
    lateinit var myRepository: MyRepository

    /**
     * The adapter holds this same list, so it is cleared and refilled in place.
     */
    val playlists = ArrayList<Playlist>()

    lateinit var playlistAdapter: PlaylistAdapter

    // Types 1 and 2 are the two recent lists, so a user playlist opens with type 3.
    override fun onItemClick(item: Playlist) {
        (activity as BaseActivity).playList(3, item.id, item.title)
    }

    override fun onItemRemoveClick(item: Playlist) {

        if (!isAdded)
            return

        AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                .setTitle("Remove playlist")
                .setMessage("Are you sure you want to remove this playlist?")
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    // The playlist's row and its song entries both go.
                    myRepository.deletePlaylistDetails(item.id)
                    myRepository.deletePlaylist(item.id)
                    loadPlaylists()
                }
                .setNegativeButton(android.R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.component.inject(this)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rv_playlists).layoutManager = LinearLayoutManager(context)
        playlistAdapter = PlaylistAdapter(playlists, context, this, myRepository)
        view.findViewById<RecyclerView>(R.id.rv_playlists).adapter = playlistAdapter

        view.findViewById<View>(R.id.cl_recently_added).setOnClickListener {
            (activity as BaseActivity).playList(1, "", "Recently Added")
        }
        view.findViewById<View>(R.id.cl_recently_played).setOnClickListener {
            (activity as BaseActivity).playList(2, "", "Recently Played")
        }

        loadPlaylists()
    }

    fun loadPlaylists() {
        playlists.clear()
        for (each in myRepository.getPlaylists()) {
            playlists.add(Playlist(each.id, each.title, myRepository.getTracksCountInPlaylist(each.id)))
        }
        view!!.findViewById<TextView>(R.id.tv_empty).visibility = if (playlists.isEmpty()) View.VISIBLE else View.GONE
        playlistAdapter.notifyDataSetChanged()
    }

    private fun createPlaylist() {

        val inputDialog = InputDialog(context)
        inputDialog.setTheme()

        inputDialog.setTitle("Create playlist")
        inputDialog.setInput1ViewHint("Enter playlist name")

        inputDialog.setPositiveButton("Create") {
            // An empty name is refused with a toast and the dialog stays open.
            if (inputDialog.inputView1Text.isEmpty()) {
                Toast.makeText(context, "Please enter playlist name", Toast.LENGTH_SHORT).show()
            } else {
                // The creation time leads the id, so getPlaylists' ORDER BY id DESC lists the newest
                // first; the UUID keeps ids made in the same millisecond apart.
                myRepository.insertPlaylistDetails(PlaylistDetails(0, "${System.currentTimeMillis()}-${UUID.randomUUID()}", inputDialog.inputView1Text))
                loadPlaylists()
                inputDialog.dismiss()
            }
        }

        inputDialog.setNegativeButton("Cancel") {
            inputDialog.dismiss()
        }

        inputDialog.show()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    // Songs added, removed or played elsewhere change the counts, so any VideoDetails event
    // reloads the list.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(videoDetails: VideoDetails) {
        if (isAdded)
            loadPlaylists()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.action_add_to_playlist).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                createPlaylist()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                PlaylistFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
