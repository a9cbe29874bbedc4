/*
 * Shows a list of videos in a RecyclerView and fills it from three sources: a JSON song list held
 * in Global, a most-popular request, and paged keyword searches whose durations come from a second
 * details request. Every path appends to the shared titles list and then notifies the adapter.
 * Three fields carry state between calls: clearList makes the next songs or popular load replace
 * the list, count marks the last search entry whose duration is filled, and nextPageToken is ""
 * before a first page and "end" once no further page exists. searchByQuery starts a new search,
 * and the scroll listener added in onViewCreated asks searchRx for later pages while isSearch is
 * set. Tapping an entry records it, posts its details over EventBus and starts a floating player
 * service once the overlay permission is held.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.zennorel.youfloattube.database.RecentlyPlayed
import com.zennorel.youfloattube.database.VideoDetails
import com.zennorel.youfloattube.dependencyinjection.MyRepository
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonElement

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import javax.inject.Inject

/**
 * Serves the list callbacks for item click and add, the search and suggestion calls the host
 * makes, and taps on the connectivity views; all of them work on the single titles list the
 * adapter shows.
 */
class SearchFragment : Fragment(), OnVideoClickedListener, FragmentTaskInterface, View.OnClickListener {
    /**
     * Filled by the MyApplication component inside onCreate, so none of these three may be read
     * before that call; every request builds its MyAPIService from this retrofit instance.
     */
    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var myRepository: MyRepository

    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Index of the last search entry whose duration has been filled; -1 means none. searchByQuery
     * resets it, and the search observer starts filling at count + 1.
     */
    var count = -1
    /** The page request in flight; disposed once it is done, or by a new search. */
    private var searchRequest: Disposable? = null
    /**
     * Token for the next page: "" before a first page, the token of the last answer afterwards,
     * and "end" when an answer carried none, which stops the scroll listener from asking for more.
     */
    private var nextPageToken: String = ""
    /**
     * Query reused by the scroll listener and loadAgain for later pages; searchByQuery replaces it
     * before each new search.
     */
    private var query: String = "avengers"

    /**
     * True while the list shows search results rather than songs or popular videos; the scroll
     * listener pages and onClick retries only in that mode.
     */
    var isSearch: Boolean = false

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Injection comes before any other work so the injected fields exist before view or
        // request code reads them; setHasOptionsMenu makes onPrepareOptionsMenu run for this
        // fragment.
        MyApplication.component.inject(this)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_search).layoutManager =
            LinearLayoutManager(context)
        // The adapter is built over titles, which every load method then changes in place and
        // follows with a notify call.
        requireView().findViewById<RecyclerView>(R.id.rv_search).adapter =
            VideosAdapter(titles, context, this)

        // Both connectivity views retry the current search through onClick when tapped.
        requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_connectivity).setOnClickListener(this)

        // The listener needs the view, so it is added here and not in onCreate; each call adds one
        // more listener, so this runs once per view.
        onListScrolled()

        // Fills the list from Global.songsList as soon as the view exists, before any request has
        // been made.
        loadSongs(Global.songsList)
        // The songs that the remote config fetches at launch replace these, not add to them.
        clearList = true
    }

    /**
     * Parses a JSON object whose "songs" array holds entries with id, title, thumb, duration and
     * channelName strings, and appends one Video per entry. A parse failure at any entry stops the
     * loop there: entries already added stay and nothing is shown to the user. Returns at once
     * when the fragment is not attached, since requireView would throw.
     */
    fun loadSongs(songsList: String) {
        if (!isAdded) return
        try {
            // Leaving search mode stops the scroll listener from paging, and the reset token makes
            // a later popular or search request count as a first page.
            isSearch = false
            nextPageToken = ""
            try {
                val items = JSONObject(songsList).getJSONArray("songs")
                // With clearList set this load replaces the list instead of appending; the flag is
                // cleared so only the first load after it was set wipes titles.
                if (clearList) {
                    titles.clear()
                    requireView().findViewById<RecyclerView>(R.id.rv_search).adapter?.notifyDataSetChanged()
                    clearList = false
                }
                Log.i("sdugfsjhidf", "sdhjshkdjak a.length() " + items)
                // The range is empty when the array has no entries, so an empty "songs" array adds
                // nothing and leaves the list as it was.
                for (i in 0..items.length() - 1) {
                    val obj = items.getJSONObject(i)

                    titles.add(
                        Video(
                            obj.getString("id"),
                            obj.getString("title"),
                            obj.getString("thumb"),
                            obj.getString("duration"),
                            obj.getString("channelName")
                        )
                    )
                    // Each row is announced at the index it just took: after the first entry
                    // titles.size is 1, so index 0 is inserted.
                    requireView().findViewById<RecyclerView>(R.id.rv_search).adapter?.notifyItemInserted(titles.size - 1)
                }
            } catch (e: Exception) {
                Log.i("sdugfsjhidf", "sdhjshkdjak a.length() exception " + e.message)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Requests one page of the most popular videos with the given token and appends them to titles
     * when the answer arrives. The request goes through Retrofit's enqueue, so both callbacks run
     * later and each first checks isAdded before touching the view.
     */
    fun mostPopularVideos(pageToken: String) {
        if (!isAdded) return
        try {
            // Offline the request is not sent: the connectivity views appear only when nothing has
            // loaded yet (token ""), so a failed later page keeps the list on screen, and both
            // progress bars are hidden either way.
            if (!isNetworkAvailable()) {
                if (this.nextPageToken.equals("")) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
                }
                requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE
                return
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.GONE
            }
            // Set before the request is sent, so search paging stops as soon as a popular load
            // starts.
            isSearch = false
            val retrofitInterface = retrofit.create(MyAPIService::class.java)
            // The key is looked up on every call, so a key set by the user later is used by the
            // next request.
            val call = retrofitInterface.mostPopularVideos(pageToken, getCurrentAuthKey())
            call.enqueue(object : Callback<JsonElement> {
                override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                    if (!isAdded) return
                    try {
                        Log.i("hsjdfhbwd", "sdjfhushdfuhs failure " + t?.message)
                        requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE

                        // Only a failed first page (token still "") shows the retry text; a failed
                        // later page just hides the progress bars.
                        if (this@SearchFragment.nextPageToken.equals("")) {
                            requireView().findViewById<TextView>(R.id.tv_connectivity)?.text =
                                    "Please check internet connectivity and click here to try again"
                            requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                    Log.i("hsjdfhbwd", "sdjfhushdfuhs success " + response?.body())
                    if (!isAdded) return
                    // The answer is read as an object with an optional nextPageToken and an items
                    // array; each item carries a plain string id, a snippet with title,
                    // channelTitle and thumbnails.high.url, and contentDetails.duration.
                    response?.let {
                        try {
                            val json = response.body().toString()
                            val obj = JSONObject(json)
                            try {
                                this@SearchFragment.nextPageToken = obj.getString("nextPageToken")
                            } catch (e: Exception) {
                                // A missing token means this was the last page, so "end" is
                                // stored; the scroll listener compares it ignoring case, so "END"
                                // would stop paging too.
                                this@SearchFragment.nextPageToken = "end"
                            }
                            Log.i("hsjdfhbwd", " nextPageToken " + this@SearchFragment.nextPageToken)
                            val items = obj.getJSONArray("items")
                            Log.i("hsjdfhbwd", "sdjfhushdfuhs copy " + items)

                            // As in loadSongs, the first answer after clearList was set replaces
                            // the list and later answers append.
                            if (clearList) {
                                titles.clear()
                                requireView().findViewById<RecyclerView>(R.id.rv_search).adapter?.notifyDataSetChanged()
                                clearList = false
                            }
                            Log.i("sdugfsjhidf", "sdhjshkdjak a.length() " + items.length())
                            for (i in 0..items.length() - 1) {
                                val obj = items.getJSONObject(i)
                                Log.i(
                                    "sdugfsjhidf",
                                    "sdhjshkdjak " + obj.getJSONObject("snippet")
                                        .get("title") + " id " + obj.get("id").toString() + " thumb " + obj.getJSONObject(
                                        "snippet"
                                    ).getJSONObject("thumbnails").getJSONObject("high").get("url").toString()
                                )
                                // The ISO 8601 duration is turned into seconds text here, so every
                                // popular entry has its duration at once, unlike search entries,
                                // which wait for the details request.
                                val duration = durationToSeconds(
                                    obj.getJSONObject("contentDetails").get("duration")
                                        .toString()
                                )
                                titles.add(
                                    Video(
                                        obj.get("id").toString(),
                                        obj.getJSONObject("snippet")
                                            .get("title").toString(),
                                        obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high")
                                            .get("url").toString(),
                                        duration,
                                        channelName = obj.getJSONObject("snippet").getString("channelTitle")
                                    )
                                )
                                requireView().findViewById<RecyclerView>(R.id.rv_search).adapter?.notifyItemInserted(
                                    titles.size - 1
                                )
                            }
                        } catch (e: Exception) {
                            // A parse failure shows the busy text only while the field is still
                            // "", which is no longer so once a token from this answer has been
                            // stored above; rows added before the failure stay.
                            if (this@SearchFragment.nextPageToken.equals("")) {
                                requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_connectivity)?.text =
                                        "Our servers are busy, we are working on fixing it and click here to try again"
                                requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
                            }
                        }
                    }
                    // The progress bars are hidden after the answer is handled whether parsing
                    // worked or not, and also when the response was null.
                    requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
        }

    }

    /**
     * Reads a duration such as "PT1H2M3S" and returns whole seconds as text: each number counts as
     * the unit letter after it, so that value gives 3723, "PT5M" gives 300, "PT59S" 59 and "PT1H"
     * 3600. Any other shape returns "".
     */
    fun durationToSeconds(string: String): String {
        // The lookahead (?=\d) needs a digit right after PT, so a bare "PT" gives "" and not "0",
        // while "PT0S" gives "0". Shapes with a day or week part such as "P1DT2H" don't match
        // whole and give "".
        val parts = "PT(?=\\d)(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?".toRegex().matchEntire(string) ?: return ""
        // An unmatched optional group destructures as "", which toIntOrNull turns into null and
        // the elvis into 0: for "PT5M" hours and seconds are "", so 0 + 300 + 0.
        val (hours, minutes, seconds) = parts.destructured
        val duration = (hours.toIntOrNull() ?: 0) * 60 * 60 + (minutes.toIntOrNull() ?: 0) * 60 + (seconds.toIntOrNull() ?: 0)
        return duration.toString()
    }

    /**
     * The duration, as durationToSeconds gives it, of the details item whose id is id; "" when the
     * details leave the video out, as for a removed or private one.
     */
    fun durationById(items: JSONArray, id: String): String {
        // Scans the details items in order and returns on the first id that matches; optString
        // gives "" for an item without an id, so such an item never matches a real video id.
        for (i in 0 until items.length()) {
            if (items.getJSONObject(i).optString("id") == id)
                return durationToSeconds(items.getJSONObject(i).getJSONObject("contentDetails").get("duration").toString())
        }
        return ""
    }

    /**
     * Runs one search page: the search request, then one details request for all ids found,
     * chained with RxJava on the io scheduler and observed on the main thread. pageToken "" means
     * a first page; later pages come from the scroll listener with the stored token. The
     * Disposable is kept in searchRequest so searchByQuery can drop an answer still in flight.
     */
    fun searchRx(query: String, pageToken: String) {
        if (!isAdded) return
        try {
            // Set before the network check, so the retry message of an offline search works.
            isSearch = true

            if (!isNetworkAvailable()) {
                // Offline with nothing loaded shows the retry text in place of the list; offline
                // while paging shows only a toast and keeps the rows already listed.
                if (this.nextPageToken.equals("")) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_connectivity).text =
                            "Please check internet connectivity and click here to try again"
                    requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
                } else {
                    Toast.makeText(context, "No Internet Connectivity", Toast.LENGTH_SHORT).show()
                }
                requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE
                return
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.GONE
            }

            Log.i("hsjdfhbwd", "asjjdjkad nextPageToken $pageToken   ssada " + query)
            // The Retrofit Observable is cold: nothing is sent until subscribe below, and the same
            // chain also carries the details request.
            val multipleRequests: Observable<JsonElement> = retrofit.create(MyAPIService::class.java)
                .searchByQueryRx(query, pageToken, getCurrentAuthKey())
            // ids and found are local to this call and are written on the io thread inside
            // flatMap; found is read back on the main thread only after the chain has emitted.
            var ids: StringBuffer = StringBuffer("")
            // The page's videos go into titles on the main thread, where the adapter reads it.
            val found = ArrayList<Video>()
            // Parse the search page, then request the details (durations) of all found videos at once
            val multipleResults = multipleRequests
                .flatMap {
                    Log.i("hsjdfhbwd", "asjjdjkad nextPageToken res " + it.toString())
                    try {
                        val json = it.toString()
                        val obj = JSONObject(json)

                        Log.i("hsjdfhbwd", "asjjdjkad nextPageToken sa " + this.nextPageToken)
                        // The field is written on the io thread as soon as the search page
                        // arrives, before its details are back; a missing token stores "end" as in
                        // mostPopularVideos.
                        try {
                            this.nextPageToken = obj.getString("nextPageToken")
                        } catch (e: Exception) {
                            this.nextPageToken = "end"
                        }

                        Log.i("hsjdfhbwd", "asjjdjkad nextPageToken " + this.nextPageToken)
                        val items = obj.getJSONArray("items")
                        Log.i("ajksdnkad", "asjjdjkad swad  sa " + items.toString())
                        var iterator = ""

                        Log.i("ajksdnkad", "asjjdjkad swad  sa 1 ")

                        // Search items carry the video id inside an id object as videoId, unlike
                        // popular items, and have no contentDetails, which is why durations come
                        // from a second request.
                        for(i in 0..items.length() - 1) {
                            Log.i("ajksdnkad", "asjjdjkad swad  sa 2 " + i)
                            val obj = items.getJSONObject(i)
                            Log.i("ajksdnkad", "asjjdjkad swad  sa 3 " + obj)
                            Log.i(
                                "sdugfsjhidf",
                                "asjjdjkad " + obj.getJSONObject("snippet").get("title")
                            )
                            // iterator is "" before the first id and "," afterwards, so ids a, b
                            // and c build "a,b,c", the comma-separated form passed to
                            // videoDetails.
                            ids.append(iterator)
                            iterator = ","
                            ids.append(
                                obj.getJSONObject("id").get("videoId").toString()
                            )

                            // Duration starts as "" here and is set later in the observer on the
                            // main thread.
                            found.add(
                                Video(
                                    obj.getJSONObject("id").get("videoId").toString(),
                                    obj.getJSONObject("snippet").get("title").toString(),
                                    obj.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("high")
                                        .get("url").toString(),
                                    "",
                                    channelName = obj.getJSONObject("snippet").getString("channelTitle")
                                )
                            )
                            Log.i(
                                "sdugfsjhidf",
                                "asjjdjkad frar " + titles.size + " " + obj.getJSONObject("snippet").get("title")
                            )
                        }
                    } catch (e: Exception) {
                        Log.i("ajksdnkad", "asjjdjkad swad  caught yaa " + e.message)
                    }
                    Log.i("ajksdnkad", "asjjdjkad swad  sa ids " + ids.toString())


                    // The details answer replaces the search answer as what the observer receives;
                    // the search data reaches it only through found.
                    return@flatMap retrofit.create(MyAPIService::class.java).videoDetails(ids.toString(), getCurrentAuthKey())
                }
            // subscribeOn puts both requests and the flatMap parsing on an io thread; observeOn
            // brings the details answer, the error and the completion back to the main thread,
            // where titles and the views are touched.
            searchRequest = multipleResults.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        titles.addAll(found)
                        try {
                            val json = it.toString()
                            val obj = JSONObject(json)
                            val items = obj.getJSONArray("items")
                            var localCount = 0
                            // count + 1 is where this page's entries begin, given that titles held
                            // count + 1 filled entries before addAll.
                            val start = this.count + 1
                            Log.i("ajksdnkad", "asjjdjkad dzfxcasacs " + this.count + " asgduh " + titles.size + " " + items.toString(2))

                            // Each entry after count takes the duration of the details item with
                            // its id; one the details leave out keeps "". Example: count -1 and 20
                            // new entries fill indices 0..19.
                            for(i in start..titles.size - 1) {
                                titles[i].duration = durationById(items, titles[i].id)

                                Log.i("ajksdnkad", "asjjdjkad dzfxcasacs fadc " + localCount + " " + i + "   " + titles[i].duration + "   " + titles[i].title)
                                Log.i("ajksdnkad", "asjjdjkad dzfxcasacs fadc print  " + titles[i])
                                localCount++
                            }

                            // count grows by the entries filled: after a first page of 20 it is 19,
                            // and the next page fills from index 20.
                            this.count = this.count + localCount
                            // The observer runs on the main thread; the notify comes in the same turn
                            // as the addAll above, so no layout sees the rows untold.
                            requireView().findViewById<RecyclerView>(R.id.rv_search)?.adapter?.notifyItemRangeInserted(start, localCount)
                        } catch (e: Exception) {
                        }
                    },
                    { e -> Log.v("TAG ", "akjsdhajkhdjklasn" + e.localizedMessage)
                        // Any failure in either request lands here. The error views show when the
                        // first page failed; the token may be set already by then.
                        try {
                            // The progress bars are hidden for a failure on any page, first or
                            // later.
                            requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                            requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE
                            if (pageToken.equals("")) {
                                requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tv_connectivity).text =
                                        "Seems like the quota of current Youtube API key is finished, Please update the Youtube API key from More section to use search feature seamlessly."
                                requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {
                        }
                    },
                    { Log.v("TAG", "akjsdhajkhdjklasn Chains Completed")
                        // On completion the observer counts as disposed, so
                        // searchRequest?.isDisposed becomes true and the scroll listener may ask
                        // for the next page.
                        try {
                            requireView().findViewById<ProgressBar>(R.id.pb_top)?.visibility = View.GONE
                            requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.GONE
                        } catch (e: Exception) {
                        }
                    }
                )
        } catch (e: Exception) {
            // This catch handles only what throws while the chain is built and subscribed, such as
            // a view lookup; failures of the requests themselves reach the error handler above.
            if (this@SearchFragment.nextPageToken.equals("")) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_connectivity)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_connectivity)?.text =
                        "Our servers are busy, we are working on fixing it and click here to try again"
                requireView().findViewById<TextView>(R.id.tv_connectivity)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A non-empty key in Global.ownAuthKey wins; otherwise Global.authKey is used. Both the
     * popular and the search requests read it per call.
     */
    private fun getCurrentAuthKey(): String {
        if (!Global.ownAuthKey.equals("")) {
            return Global.ownAuthKey
        }
        return Global.authKey
    }

    /**
     * Adds a listener that asks for the next search page when a fling reaches the end of the list;
     * it calls requireView, so it must run after onCreateView.
     */
    fun onListScrolled() {
        requireView().findViewById<RecyclerView>(R.id.rv_search)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next search page once the list has been flung to its bottom
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // canScrollVertically(1) is false when the list can't move further down, that
                    // is when its last row is fully in view.
                    if (!recyclerView.canScrollVertically(1))
                        // Once a last page has stored "end" no further page is asked for until
                        // searchByQuery or loadAgain resets the token.
                        if (!nextPageToken.equals("end", true)) {
                            Log.i("djhfksfdks", "akfhakjfaf bottom $query asda " + nextPageToken + " ")
                            // A page still loading is not asked for again.
                            if (isSearch && searchRequest?.isDisposed != false) {
                                requireView().findViewById<ProgressBar>(R.id.pb_bottom)?.visibility = View.VISIBLE
                                searchRx(query, nextPageToken)

                            }
                        }
                }
            }
        })
    }

    /**
     * Records the tap in recently played, publishes its VideoDetails after a delay, then either
     * asks for the overlay permission or starts MiniModeService with this video and the whole
     * list. The analytics event is logged on every path, also when a permission dialog is shown.
     */
    override fun onItemClick(item: Video) {
        // The insert comes before the permission check, so a tap is recorded as played even when
        // the player does not start.
        myRepository.insertRecentlyPlayed(
            RecentlyPlayed(
                0,
                item.id,
                item.title,
                item.thumbnail,
                item.duration,
                item.channelName
            )
        )
        val video = VideoDetails(
            0,
            item.id,
            item.title,
            item.thumbnail,
            item.duration,
            item.channelName
        )
        // Handler() takes the looper of the calling thread, the main thread for a click, so the
        // event is posted there one second later, even if the fragment has gone by then.
        Handler().postDelayed({
            EventBus.getDefault().post(video)
        }, 1000)
        // Settings.canDrawOverlays exists only from Android M, so below it the check runs through
        // ReflectUtils and only on MIUI; other phones below M go straight to starting the service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Global.isMIUI() && !ReflectUtils.canDrawOverlaysUsingReflection(context)) {
            Log.i("asdasdasd", "asdadasd")
            showMIUIDialog("Please provide 'Display pop-up window' permission for using floating youtube player")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            showOthersDialog("Please provide 'Apps that can appear on top' permission for using floating youtube player")
        } else {
            Log.i("dskhfjds", "Sfdasfssfgs 4")
            // The service gets the video id, the list as playlist, the tapped Video and a source
            // label.
            val intent = Intent(context, MiniModeService::class.java)
            intent.putExtra("id", item.id) // Video id of youtube video
            // The whole current list is passed as the playlist; Video has to be Serializable for
            // this extra and the one below.
            intent.putExtra("playlist", titles)
            intent.putExtra("video", item)
            intent.putExtra("playingFrom", "Youtube Search")
            context?.startService(intent)
        }
        mFirebaseAnalytics.logEvent("SearchItemClicked", null)
    }

    /**
     * Saves the video to the library through the repository and posts the same VideoDetails one
     * second later; the toast appears only while attached, the analytics event always.
     */
    override fun onItemAddClick(item: Video) {
        val video = VideoDetails(
            0,
            item.id,
            item.title,
            item.thumbnail,
            item.duration,
            item.channelName
        )
        myRepository.insertVideoDetails(video)

        Handler().postDelayed({
            EventBus.getDefault().post(video)
        }, 1000)
        if (isAdded)
            Toast.makeText(activity, "Added to library successfully", Toast.LENGTH_SHORT).show()
        mFirebaseAnalytics.logEvent("AddToLibrary", null)
    }

    /**
     * Set after the first songs are shown and by each searchByQuery; the next loadSongs or popular
     * answer then clears titles before adding and resets the flag.
     */
    private var clearList = false
    /**
     * Starts a new search: the old request is dropped first, then count, token and list are reset,
     * so the first page of the new query fills from index 0.
     */
    override fun searchByQuery(query: String) {
        Log.i("djhfksfdks", "akfhakjfaf 23 " + query)
        if (!isAdded) return
        this.query = query
        // The previous search's answer must not land in the new list.
        searchRequest?.dispose()
        count = -1
        clearList = true
        this.titles.clear()
        this.nextPageToken = ""
        // Tells the adapter the list is now empty before the new page's rows are inserted from
        // index 0.
        requireView().findViewById<RecyclerView>(R.id.rv_search)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.pb_top).visibility = View.VISIBLE
        searchRx(query, this.nextPageToken)
    }

    /**
     * The one list the adapter shows and MiniModeService gets as playlist; each change to it is
     * followed by a notify call.
     */
    val titles = ArrayList<Video>();


    /**
     * Forwards the host's text to suggestAPI, which hands the results to BaseActivity.
     */
    override fun loadAutoSuggestions(query: String) {
        Log.i("hsjdfhbwd sads", " 21")
        suggestAPI(query)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SearchFragment.
         */
        @JvmStatic
        fun newInstance(
            param1: String,
            param2: String
        ) =
            SearchFragment().apply {
                // onCreate reads the two strings back into param1 and param2 under the same keys.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onClick(v: View) {
        Log.i("sdasda", "sadasdasa " + v.id)
        // Taps on the connectivity views retry only in search mode; after a songs or popular load
        // they do nothing.
        if (!isSearch) return
        when (v.id) {
            R.id.tv_connectivity, R.id.iv_connectivity -> {
                loadAgain()
            }
        }
    }

    /**
     * Shows the top progress bar and asks for the first page of the current query again; the rows
     * already listed stay, as titles is not cleared here.
     */
    fun loadAgain() {
        requireView().findViewById<ProgressBar>(R.id.pb_top).visibility = View.VISIBLE
        this.nextPageToken = ""
        if (isSearch) {
            searchRx(query, this.nextPageToken)
        }
    }

    /**
     * Turns a JSON array into an array of the same length, each element as text through optString,
     * so ["a", 1] gives ["a", "1"]; a null array gives null.
     */
    fun toStringArray(array: JSONArray?): Array<String?>? {
        if (array == null) return null

        val arr: Array<String?> = arrayOfNulls(array.length())
        for (i in arr.indices) {
            arr[i] = array.optString(i)
        }
        return arr
    }

    /**
     * Fetches completions for the query and hands them to the hosting activity; failures are only
     * logged, so the shown suggestions stay as they were.
     */
    fun suggestAPI(query: String) {
        if (!isAdded) return
        if (!isNetworkAvailable()) {
            Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        Log.i("hsjdfhbwd sads", " 1")
        val retrofitInterface = retrofit.create(MyAPIService::class.java)
        // The endpoint comes from the system property youfloattube.suggest.url, with a default
        // built in, so it can be switched without changing this call.
        val call = retrofitInterface.suggestAPI(System.getProperty("youfloattube.suggest.url", "https://suggestqueries.google.com/complete/search?client=firefox"), query)
        call.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>?, t: Throwable?) {
                Log.i("hsjdfhbwd sads", "sdjfhushdfuhs hsjdfhbwd failure " + t?.message)
            }

            override fun onResponse(call: Call<JsonElement>?, response: Response<JsonElement>?) {
                Log.i("hsjdfhbwd sads", "hsjdfhbwd success " + response?.body())
                response?.let {
                    try {
                        val json = response.body().toString()
                        val obj = org.json.JSONArray(json)
                        // The answer is read as a JSON array whose second element holds the
                        // completion strings; a shorter array, or a host that is not a
                        // BaseActivity, throws into the empty catch and nothing is shown.
                        Log.i("hsjdfhbwd sads", "hsjdfhbwd obj " + obj.getJSONArray(1))

                        (activity as BaseActivity).setSuggestions(toStringArray(obj.getJSONArray(1)))
                    } catch (e: Exception) {

                    }
                }
            }
        })
    }

    /**
     * Hides the add and add-to-playlist items each time the menu is prepared while this fragment
     * is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_add).setVisible(false)
        menu.findItem(R.id.action_add_to_playlist).setVisible(false)
    }

    /**
     * Reads the active network; when the fragment is detached, activity is null and the cast to
     * ConnectivityManager throws, which the catch turns into false, as it does for any other
     * error.
     */
    private fun isNetworkAvailable(): Boolean {
        try {
            val connectivityManager =
                activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Shown below Android M on MIUI: yes opens the pop-up permission screen through
     * Global.onDisplayPopupPermission, no closes with a toast. Any error, such as a null context
     * under context!!, is caught and no dialog appears.
     */
    fun showMIUIDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle).setTitle("Permission needed")
                .setMessage(text)
                .setPositiveButton(
                    android.R.string.yes
                ) { dialog, which ->
                    try {
                        Global.onDisplayPopupPermission(context)
                    } catch (e: Exception) {
                    }
                }
                .setNegativeButton(android.R.string.no) { dialog, which ->
                    try {
                        dialog.dismiss()
                        Toast.makeText(
                            context,
                            "'Display pop-up window' permission is mandatory for using floating youtube player",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {

                    }
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        } catch (e: Exception) {

        }
    }

    /**
     * Shown from Android M on: grant opens the overlay settings screen for this package through
     * its package: URI, with request code 55 for the result, and no shows a toast and closes. A
     * null context under context!! is caught and no dialog appears.
     */
    fun showOthersDialog(text: String) {
        try {
            AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle).setTitle("Permission needed")
                .setMessage(text)
                .setPositiveButton(
                    "grant"
                ) { dialog, which ->
                    try {
                        val intent: Intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context?.packageName)
                        )
                        startActivityForResult(intent, 55)
                    } catch (e: Exception) {

                    }

                }
                .setNegativeButton(android.R.string.no) { dialog, which ->
                    try {
                        Toast.makeText(
                            context,
                            "'Apps that can appear on top' permission is mandatory for using floating youtube player",
                            Toast.LENGTH_SHORT
                        ).show()
                        dialog.dismiss()
                    } catch (e: Exception) {

                    }
                }
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        } catch (e: Exception) {

        }
    }
}
