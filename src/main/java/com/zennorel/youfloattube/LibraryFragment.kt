/*
 * Shows the user's saved video library in a fast-scroll list, lets them search it, delete entries
 * and play one in a floating player service. Every path that changes what is shown (loadLibrary,
 * prepareList and the delete dialog) rewrites the top-level playlist in place and then notifies
 * the adapter, which was built over that same list in onViewCreated. Changes are also broadcast as
 * VideoDetails events on the default EventBus one second later. This fragment subscribes to those
 * events between onAttach and onDetach and reloads the whole library when one arrives while it is
 * added. The repository is injected in onCreate, which must run before any repository call.
 */
package com.zennorel.youfloattube

import android.content.Context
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
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zennorel.youfloattube.database.RecentlyPlayed
import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.dependencyinjection.MyRepository

import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys that newInstance uses to store, and onCreate uses to read, the two optional string
 * parameters.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Top-level, so every LibraryFragment instance shares this one list and each adapter displays it
 * directly; a change to it must be followed by a notify call on the adapter.
 */
val playlist = ArrayList<Video>()

class LibraryFragment : Fragment(), OnVideoClickedListener, FragmentTaskInterface {

    // Read from arguments in onCreate; stays null when the fragment is created without
    // newInstance.
    private var param1: String? = null
    private var param2: String? = null

    @Inject
    lateinit var myRepository: MyRepository

    /**
     * Each fragment's own, so no destroyed screen stays referenced. It is only initialised in
     * onViewCreated, so any earlier access throws.
     */
    lateinit var adapter: LibraryAdapter

    // Called by the host as the user types; forwards the query to suggestFromDB.
    override fun loadAutoSuggestions(query: String) {
        Log.i("hsjdfhbwd sads", " 21")
        suggestFromDB(query)
    }

    // Gets matching suggestion strings from the repository and passes them as an array to the
    // host, which must be a BaseActivity or the cast throws ClassCastException.
    private fun suggestFromDB(query: String) {
        val stringList = myRepository.getSuggetionsListByQuery(query).toTypedArray()
        (activity as BaseActivity).setSuggestions(stringList)
    }

    // Replaces the shown list with search results for the query through prepareList.
    override fun searchByQuery(query: String) {
        Log.i("djhfksfdks", "akfhakjfaf $query")
        prepareList(query)
    }

    // This click asks whether to delete the video; it does nothing if the fragment is not added,
    // since the dialog needs a context.
    override fun onItemAddClick(item: Video) {

        if (!isAdded)
            return

        AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                .setTitle("Delete song")
                .setMessage("Are you sure you want to delete this song?")
                .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
                    myRepository.deleteVideo(item.id)
                    // Also removes the video from every playlist, so no playlist keeps the deleted
                    // id.
                    myRepository.deleteFromAllPlaylists(item.id)
                    playlist.remove(item)
                    adapter.notifyDataSetChanged()
                    // When the last item is removed, the list is swapped for the empty-state text,
                    // the same way loadLibrary does it.
                    if (playlist.isEmpty()) {
                        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_library).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    }

                    // The event carries the deleted video's fields, and onEvent here reloads from
                    // the repository. Handler() binds to the calling thread's looper, which is the
                    // main thread inside a dialog callback.
                    val videoDetails = VideoDetails(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
                    Handler().postDelayed({
                        EventBus.getDefault().post(videoDetails)
                    }, 1000)

                })
                .setNegativeButton(android.R.string.no) { dialog, which ->
                    dialog.dismiss()
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
    }

    // Playback starts only if overlay permission is granted. Below Android M on MIUI the check
    // uses reflection, and from M on it uses Settings.canDrawOverlays. Otherwise a dialog asks for
    // the permission.
    override fun onItemClick(item: Video) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Global.isMIUI() && !ReflectUtils.canDrawOverlaysUsingReflection(context)) {
            Log.i("asdasdasd","asdadasd")
            showMIUIDialog("Please provide 'Display pop-up window' permission for using floating youtube player")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            showOthersDialog("Please provide 'Apps that can appear on top' permission for using floating youtube player")
        } else {
            // The service receives the clicked video, its id, a source label and the whole shared
            // playlist.
            val intent = Intent(context, MiniModeService::class.java)
            intent.putExtra("id", item.id)
            intent.putExtra("video", item)
            intent.putExtra("playingFrom", "My Library")
            intent.putExtra("playlist", playlist)
            context?.startService(intent)

        }
        // The video is recorded as recently played and the event is posted even when the
        // permission dialog was shown instead of playback starting.
        val played = RecentlyPlayed(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        myRepository.insertRecentlyPlayed(played)

        val videoDetails = VideoDetails(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        Handler().postDelayed({
            EventBus.getDefault().post(videoDetails)
        }, 1000)


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any use of myRepository, whose lateinit field otherwise throws
        // UninitializedPropertyAccessException.
        MyApplication.component.inject(this)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The layout manager and adapter are set before loadLibrary, because loadLibrary ends with
        // notifyDataSetChanged on the adapter.
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_library).layoutManager = LinearLayoutManager(context)

        adapter = LibraryAdapter(playlist, context, this)
        requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_library).adapter = adapter
        loadLibrary()


        // Tapping the empty-state text sends the user to the host activity's search screen.
        requireView().findViewById<TextView>(R.id.tv_empty).setOnClickListener {
            (activity as BaseActivity).gotoSearch()
        }

    }

    // Rebuilds the shared list from the full repository contents, replacing any search results,
    // and switches between the list and the empty text. It uses requireView, so calling it before
    // onViewCreated or after the view is destroyed throws IllegalStateException.
    fun loadLibrary() {
        // The list is cleared first so that repeated reloads do not duplicate entries.
        playlist.clear()
        val list = myRepository.getVideoList()
        if (list.isEmpty()) {
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_library).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<IndexFastScrollRecyclerView>(R.id.rv_library).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
        }
        for (each in list) {
            Log.i("asojdakjk", "skjcxaskmk ${each.duration}")
            // Each stored row is copied into a Video with the same five fields.
            val video = Video(each.id, each.title, each.thumbnail, each.duration, each.channelName)
            playlist.add(video)
        }
        Log.i("sdff", "Sfsdfsdf 4 ${Thread.currentThread().id}")
        adapter.notifyDataSetChanged()
    }

    // Registration lasts from attach to detach, so events are delivered whenever the fragment is
    // attached.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    // Delivered on the main thread, so loadLibrary can touch views. Any VideoDetails post,
    // including this fragment's own delayed ones, triggers a full reload.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(videoDetails: VideoDetails) {
        Log.i("ashdghas", ":sadhahsj")
        if (isAdded)
            loadLibrary()
    }

    // Fills the shared list with repository matches for the query; unlike loadLibrary, it does not
    // switch the visibility of the empty-state text.
    fun prepareList(query: String) {
        playlist.clear()
        val list = myRepository.getVideoListByQuery(query)
        for (each in list) {
            val video = Video(each.id, each.title, each.thumbnail, each.duration, each.channelName)
            playlist.add(video)
        }
        adapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LibraryFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                LibraryFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    // Hides the add and add-to-playlist actions while this fragment is shown.
    override fun onPrepareOptionsMenu(menu: Menu) {
        val addItem = menu.findItem(R.id.action_add)
        addItem.isVisible = false
        val addToPlaylistItem = menu.findItem(R.id.action_add_to_playlist)
        addToPlaylistItem.isVisible = false
    }

    // Shown on MIUI below Android M. The yes button opens the permission screen through
    // Global.onDisplayPopupPermission. Exceptions are caught and ignored, including one from the
    // context null assertion.
    fun showMIUIDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                    .setTitle("Permission needed")
                    .setMessage(text)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        try {
                            Global.onDisplayPopupPermission(context)
                        } catch (e: Exception) {
                        }
                    })
                    .setNegativeButton(android.R.string.no) { dialog, which ->
                        try {
                            dialog.dismiss()
                            Toast.makeText(context, "'Display pop-up window' permission is mandatory for using floating youtube player", Toast.LENGTH_SHORT).show()

                        } catch (e: Exception) {
                        }
                    }
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        } catch (e: Exception) {
        }

    }

    // Shown from Android M on. The grant button opens the system overlay-permission screen for
    // this package with request code 55. Exceptions are caught and ignored.
    fun showOthersDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
                    .setTitle("Permission needed")
                    .setMessage(text)
                    .setPositiveButton("grant", DialogInterface.OnClickListener { _, _ ->
                        try {
                            val i = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context?.packageName))
                            startActivityForResult(i, 55)
                        } catch (e: Exception) {
                        }
                    })
                    .setNegativeButton(android.R.string.no) { dialog, which ->
                        try {
                            Toast.makeText(context, "'Apps that can appear on top' permission is mandatory for using floating youtube player", Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        } catch (e: Exception) {
                        }
                    }
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        } catch (e: java.lang.Exception) {
        }
    }
}
