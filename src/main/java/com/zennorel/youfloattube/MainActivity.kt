/*
 * Lists videos from a web data API, with trending videos loaded at start and search results loaded
 * on submit, and plays the tapped one in an embedded player. onCreate binds the layout, injects
 * dependencies and calls init, which sets up the list, the overlay permission prompt, the search
 * view and the first fetch. Both fetches refill the shared titles list that the adapter shows. The
 * first tap starts the player, and its onReady plays whatever videoId holds by then; later taps
 * reuse the stored player. Back either closes the search or hands the tapped video and the list to
 * MiniModeService.
 */
package com.zennorel.youfloattube

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.databinding.ActivityMainBinding
import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.InputStream
import java.net.URLEncoder
import java.util.ArrayList
import javax.inject.Inject

/**
 * Implements OnVideoClickedListener; init passes this activity to VideosAdapter, so row taps reach
 * onItemClick and onItemAddClick.
 */
class MainActivity : AppCompatActivity(), OnVideoClickedListener {


    var `is`: InputStream? = null
    var jObj: JSONObject? = null
    var json = ""

    // As in the Search tab: the video goes into the library, and the library hears of it.
    override fun onItemAddClick(item: Video) {
        val video = VideoDetails(0, item.id, item.title, item.thumbnail, item.duration, item.channelName)
        myRepository.insertVideoDetails(video)
        // Posts the same object that was just handed to the repository, on the default EventBus,
        // so any VideoDetails subscriber sees the stored entry's fields.
        EventBus.getDefault().post(video)
        Toast.makeText(this, "Added to library successfully", Toast.LENGTH_SHORT).show()
    }
    /**
     * readyYouTubePlayer is assigned only in onReady, so any click before the first player is ready
     * takes the initialization path instead of reusing a player.
     */
    override fun onItemClick(item: Video) {
        // Both fields are written before any player work because onReady reads this.videoId later.
        // If A and then B are tapped before the player is ready, B is loaded.
        video=item
        videoId=item.id
        Log.i("asjhdjasshd","sdbsajhdjahjd "+videoId)
        // Sets the bound flag that the layout observes through mBinding.viewModel.
        mainViewModel.playerIsShowing.set(true)
        if(readyYouTubePlayer!=null)
        {
            loadVideo(readyYouTubePlayer!!,videoId)
        }else if (!playerInitializing) {
            // Raised before initialization starts and never lowered, so taps that come while
            // waiting for onReady only update videoId.
            playerInitializing = true
            initYouTubePlayerView(videoId)
        }

    }

    @Inject
    lateinit var viewModelFactory: MyViewModelFactory
    @Inject
    lateinit var myRepository: MyRepository
    lateinit var mBinding: ActivityMainBinding
    var readyYouTubePlayer: YouTubePlayer? = null
    // Set when the player view's initialization begins, so a tap before onReady starts no second.
    private var playerInitializing = false
    // One request queue for the screen's requests.
    private val queue by lazy { Volley.newRequestQueue(this) }

    /**
     * Built on first access with the injected factory, so nothing may read it before the inject
     * call in onCreate.
     */
    val mainViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(MainViewModel::class.java)
    }
    /**
     * Holds "0" until a video is clicked.
     */
    var videoId:String="0"
    /**
     * The clicked video, which onBackPressed hands to MiniModeService with the list.
     */
    var video: Video? = null
    /**
     * The one list instance shared with the adapter. Fetches clear and refill it in place and then
     * notify the adapter, rather than replacing it.
     */
    val titles: ArrayList<Video> = ArrayList()
    // Base of the data API requests; the system property points them at another server.
    private val apiUrl = System.getProperty("youfloattube.api.url", "https://www.googleapis.com/")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Must run before the next line: binding the view model reads mainViewModel, whose lazy
        // body needs viewModelFactory, which stays uninitialized until injection.
        MyApplication.component.inject(this)
        mBinding.viewModel = mainViewModel
        mBinding.activity = this
        // Makes toolbar1 the action bar, so the menu built in onCreateOptionsMenu lands on it.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar1))
        init()
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rv_search1).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search1).adapter = VideosAdapter(titles, this, this)
        // Ask for the permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(this)) {
            val serviceIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()))
            startActivityForResult(serviceIntent, 55)
        }
        searchViewCode()
        // Fills the list with trending videos at start. The response arrives asynchronously, and a
        // later search replaces it.
        trendingVideos()

    }

    private fun searchViewCode() {
        findViewById<MaterialSearchView>(R.id.search_view1).setVoiceSearch(false)
        findViewById<MaterialSearchView>(R.id.search_view1).setCursorDrawable(R.drawable.custom_cursor)
        findViewById<MaterialSearchView>(R.id.search_view1).setEllipsize(true)
        findViewById<MaterialSearchView>(R.id.search_view1).setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideo(query)
                Toast.makeText(applicationContext, query, Toast.LENGTH_SHORT).show()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                findViewById<MaterialSearchView>(R.id.search_view1).setSuggestions(arrayOf("aa", "ab"))
                return false
            }
        })

        findViewById<MaterialSearchView>(R.id.search_view1).setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {

            }

            override fun onSearchViewClosed() {

            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_dash, menu)
        val item = menu.findItem(R.id.action_search)
        // Ties the search view to the toolbar's search item, so tapping that item opens it.
        findViewById<MaterialSearchView>(R.id.search_view1).setMenuItem(item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            // Consumes the search item click so it goes no further; the search view opens through
            // the menu item set above.
            R.id.action_search -> true
            else -> super.onOptionsItemSelected(item)

        }
    }

    /**
     * Back closes an open search first; only otherwise does it start MiniModeService with the
     * clicked video, if any, and the list, and then finish normally.
     */
    override fun onBackPressed() {
        if (findViewById<MaterialSearchView>(R.id.search_view1).isSearchOpen) {
            findViewById<MaterialSearchView>(R.id.search_view1).closeSearch()
        } else {

            val intent = Intent(this, MiniModeService::class.java)
            intent.putExtra("id", videoId)
            intent.putExtra("video", video)
            // The whole current list goes along, so the service receives the same up-to-25 results
            // shown here.
            intent.putExtra("playlist", titles)

            // With no video tapped there is nothing to hand over.
            if (video != null) startService(intent)
            // Runs after the service has started, and finishes the activity as usual.
            super.onBackPressed()
        }
    }
   fun searchVideo(query:String) {
                // The query is URL-encoded as UTF-8, so "cat videos" becomes "cat+videos" and
                // characters such as & cannot break the query string. part=id%2Csnippet asks for
                // id and snippet, and maxResults caps the list at 25.
                val url = apiUrl + "youtube/v3/search?part=id%2Csnippet&maxResults=25&q="+ URLEncoder.encode(query, "UTF-8") +"&type=video&key=YOUR_API_KEY"
        val stringReq = StringRequest(Request.Method.GET, url,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        val jsonObj = JSONObject(response)
                        val jsonArray = jsonObj.getJSONArray("items")
                        // Replaces rather than appends, so each search shows only its own results.
                        titles.clear()
                        findViewById<RecyclerView>(R.id.rv_search1).adapter?.notifyDataSetChanged()
                        for (i in 0 until jsonArray.length()) {
                            Log.i("sdugfsjhidf","sdhjshkdjak "+jsonArray.getJSONObject(i).getJSONObject("snippet").get("title"))
                            val obj = jsonArray.getJSONObject(i)
                            // In search results the id is an object whose videoId field names the
                            // video. The trending parser reads id as a plain string instead.
                            // Duration is left empty.
                            titles.add(Video(obj.getJSONObject("id").getString("videoId"), obj.getJSONObject("snippet").getString("title"), obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url"), "", obj.getJSONObject("snippet").getString("channelTitle")))
                        }
                        findViewById<RecyclerView>(R.id.rv_search1).adapter?.notifyDataSetChanged()
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        Log.i("sdugfsjhidf","sdhjshkdjak " + error)
                        // On failure the list keeps its previous contents; only a toast is shown.
                        Toast.makeText(this@MainActivity, "Could not load videos, please try again", Toast.LENGTH_SHORT).show()
                    }
                })

// Add the request to the RequestQueue.
        queue.add(stringReq)
    }
    fun trendingVideos() {
        // Fetches up to 25 of the most popular videos for region IN, using the same base URL as
        // search.
        val url = apiUrl + "youtube/v3/videos?part=id%2Csnippet&chart=mostPopular&regionCode=IN&maxResults=25&key=YOUR_API_KEY"
        val stringReq = StringRequest(Request.Method.GET, url,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        Log.i("sdugfsjhidf", "c "+response)
                        val jsonObj = JSONObject(response)
                        val jsonArray = jsonObj.getJSONArray("items")
                        titles.clear()
                        findViewById<RecyclerView>(R.id.rv_search1).adapter?.notifyDataSetChanged()
                        for (i in 0 until jsonArray.length()) {
                            Log.i("sdugfsjhidf","sdhjshkdjak "+jsonArray.getJSONObject(i).getJSONObject("snippet").get("title"))
                            val obj = jsonArray.getJSONObject(i)
                            // Here id is read directly as a string, unlike in search results.
                            titles.add(Video(obj.getString("id"), obj.getJSONObject("snippet").getString("title"), obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high").getString("url"), "", obj.getJSONObject("snippet").getString("channelTitle")))
                        }
                        findViewById<RecyclerView>(R.id.rv_search1).adapter?.notifyDataSetChanged()
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        Log.i("sdugfsjhidf","sdhjshkdjak " + error)
                        Toast.makeText(this@MainActivity, "Could not load videos, please try again", Toast.LENGTH_SHORT).show()
                    }
                })
        queue.add(stringReq)

    }

    private fun initYouTubePlayerView(videoId: String) {
        Log.i("asjhdjasshd","sdbsajhdjahjd "+2+" "+videoId)
        findViewById<YouTubePlayerView>(R.id.yt_player).playerUIController.showFullscreenButton(false)
        // Registers the player view as a lifecycle observer, so it follows the activity's
        // lifecycle.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.yt_player))
        findViewById<YouTubePlayerView>(R.id.yt_player).initialize(object : YouTubePlayerInitListener {
            override fun onInitSuccess(youTubePlayer: YouTubePlayer) {
                youTubePlayer.addListener(object : AbstractYouTubePlayerListener() {
                    // The player is stored only once ready; it then loads the video tapped last.
                    override fun onReady() {
                        Log.i("asjhdjasshd","sdbsajhdjahjd "+3+" "+videoId)
                        // The player is stored only here, so onItemClick reuses it only after it
                        // is ready.
                        readyYouTubePlayer = youTubePlayer
                        // Reads the activity's field, not the videoId parameter, so a tap made
                        // during initialization is the one loaded.
                        loadVideo(youTubePlayer, this@MainActivity.videoId)
                    }
                })
            }
        }, true)
    }

    /**
     * When the activity is RESUMED, the video loads and plays from 0 seconds. Otherwise it is only
     * cued, so a player that becomes ready while the screen is paused does not start playing
     * unseen.
     */
    fun loadVideo(youTubePlayer: YouTubePlayer, videoId: String) {
        Log.i("asjhdjasshd","sdbsajhdjahjd "+4+" "+videoId)
        lifecycle.apply {
            if (currentState == Lifecycle.State.RESUMED) {
                Log.i("asjhdjasshd","sdbsajhdjahjd "+5+" "+videoId)
                youTubePlayer.loadVideo(videoId, 0f)
            } else {
                Log.i("asjhdjasshd","sdbsajhdjahjd "+6+" "+videoId)

                youTubePlayer.cueVideo(videoId, 0f)

            }
        }
    }
}
