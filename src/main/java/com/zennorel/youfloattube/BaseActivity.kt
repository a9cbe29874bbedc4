/*
 * Hosts four tab fragments in one container and switches between them with the bottom navigation,
 * showing one and hiding the other three. A toolbar search view sends submits and debounced text
 * changes to whichever fragment is stored in fragmentTaskInterface. On start it fetches remote
 * config. When that fetch succeeds, it copies the songs list and API key into Global, hands the
 * songs to the search fragment and checks for a newer app version. A songs list opened by playList
 * sits over the playlists tab with its own back-stack entry, and it is removed before any new list
 * opens or the tab changes.
 */
package com.zennorel.youfloattube

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.zennorel.youfloattube.database.MyDatabase
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.miguelcatalan.materialsearchview.MaterialSearchView

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_base.*

import retrofit2.Retrofit

class BaseActivity : AppCompatActivity() {

    /**
     * Holds the pending suggestion task for the latest keystroke; onQueryTextChange cancels it
     * before scheduling a new one, so only text left unchanged for 500 ms is loaded.
     */
    var timerTask: TimerTask? = null
    // The one timer of the pending suggestions; a new keystroke cancels it with its thread.
    var timer: Timer? = null

    /**
     * Holds the songs list shown over the playlists tab, or null when none is open;
     * removeOldPlaylistFragment uses it to know whether there is a back-stack entry to pop.
     */
    var songslistFragment: SongslistFragment? = null

    /**
     * Any earlier songs list is removed first, so at most one is ever on the back stack; the new
     * one is then added and the playlists tab hidden beneath it, and pressing back pops the entry
     * and shows the tab again.
     */
    fun playList(type: Int, playlistId: String, playlistTitle: String) {
        removeOldPlaylistFragment()
        songslistFragment = SongslistFragment.newInstance(type, playlistId, playlistTitle)
        supportFragmentManager.beginTransaction().add(R.id.fl_container, songslistFragment!!).hide(playlistFragment).addToBackStack(SongslistFragment.javaClass.simpleName).commitAllowingStateLoss()
    }

    private fun removeOldPlaylistFragment() {
        if (songslistFragment != null) {
            // Popping the entry that playList added removes the songs list and undoes its hide,
            // so back has nothing of it left to undo.
            supportFragmentManager.popBackStackImmediate()
            songslistFragment = null
        }
    }

    /**
     * Receives search actions; onCreate sets it to searchFragment, and only the search and library
     * tabs change it, so on the playlists or more tab a query still goes to whichever of those two
     * was shown last.
     */
    lateinit var fragmentTaskInterface: FragmentTaskInterface

    lateinit var searchFragment: SearchFragment

    lateinit var libraryFragment: LibraryFragment

    lateinit var moreFragment: MoreFragment

    lateinit var playlistFragment: PlaylistFragment

    @Inject
    lateinit var database: MyDatabase

    @Inject
    lateinit var retrofit: Retrofit

    @Inject
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    private var firebaseDefaultMap: HashMap<String, Any>? = null


    private val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    val VERSION_CODE_KEY = "latest_app_version"
    val DATA_API_KEY = "data_api_key"
    val SONGS = "songs"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments are not restored: onCreate adds the four tabs anew each time.
        super.onCreate(null)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_base)

        // "from" is read with a default of 0, so an intent without it, or with any other value,
        // shows no toast.
        if (intent.extras != null && intent.extras.containsKey("from")) {
            if (intent.getIntExtra("from", 0) == Global.BACKUPREQUESTCODE) {
                Toast.makeText(this, "Backup saved successfully", Toast.LENGTH_SHORT).show()
            } else if (intent.getIntExtra("from", 0) == Global.RESTOREREQUESTCODE) {
                Toast.makeText(this, "Backup restored successfully", Toast.LENGTH_SHORT).show()
            }
        }

        firebaseDefaultMap = HashMap<String, Any>()
        // With the current version code as the default, a fetched config that lacks the key
        // compares equal in checkForUpdate and shows no dialog.
        firebaseDefaultMap!!.put(VERSION_CODE_KEY, getCurrentVersionCode())
        firebaseDefaultMap!!.put(DATA_API_KEY, "afsdfa")
        mFirebaseRemoteConfig.setDefaults(firebaseDefaultMap!!)
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)

        // The fetch listener runs on the main thread, so it cannot run before onCreate returns,
        // and searchFragment is already assigned by the time it is used here.
        fun onCompletion(task: Task<Void>) {
            if (task.isSuccessful) {
                mFirebaseRemoteConfig.activateFetched()
                Log.i(TAG, "knjjlkjkj Fetched value 1: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY))
                // The data API key is a secret, so only whether it is set gets logged
                Log.i(TAG, "knjjlkjkj Fetched value 2: " + if (mFirebaseRemoteConfig.getString(DATA_API_KEY).isNullOrEmpty()) "empty" else "set")
                Log.i(TAG, "knjjlkjkj Fetched value 3: " + mFirebaseRemoteConfig.getString(SONGS))
                Global.songsList = mFirebaseRemoteConfig.getString(SONGS)
                searchFragment.loadSongs(mFirebaseRemoteConfig.getString(SONGS))
                Global.authKey = mFirebaseRemoteConfig.getString(DATA_API_KEY)
                // This runs after activation so the update check compares against the fetched
                // version rather than the default; a screen already gone shows no dialog.
                if (!isFinishing && !isDestroyed) checkForUpdate()
            } else {
                Log.i(TAG, "hgfgjhgyugjg " + task.exception?.message)
            }
        }

        // Without a network no fetch is made, so Global.songsList and Global.authKey keep their
        // previous values, the search fragment gets no songs and no update check runs.
        if (isNetworkAvailable()) {

            // An expiration of 0 seconds treats any cached values as stale, so each launch asks
            // the server for fresh ones.
            val cacheExpiration: Long = 0
            mFirebaseRemoteConfig.fetch(cacheExpiration)

                    .addOnCompleteListener { task -> onCompletion(task) }
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show()
        }
        // The fetch is still pending at this point, so this logs the default set above.
        Log.d(TAG, "Default value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY))



        // Injection fills database, retrofit and mFirebaseAnalytics; the fragments are created
        // after it.
        MyApplication.component.inject(this)
        libraryFragment = LibraryFragment.newInstance("", "")
        playlistFragment = PlaylistFragment.newInstance("", "")
        searchFragment = SearchFragment.newInstance("", "")
        moreFragment = MoreFragment.newInstance("", "")
        // The four adds are committed as separate transactions that run in order; the last one
        // shows search and hides the other three, so search is the first visible tab.
        supportFragmentManager.beginTransaction().add(R.id.fl_container, playlistFragment).commitAllowingStateLoss()
        supportFragmentManager.beginTransaction().add(R.id.fl_container, libraryFragment).commitAllowingStateLoss()
        supportFragmentManager.beginTransaction().add(R.id.fl_container, moreFragment).commitAllowingStateLoss()
        supportFragmentManager.beginTransaction().add(R.id.fl_container, searchFragment).hide(libraryFragment).hide(playlistFragment).hide(moreFragment).commitAllowingStateLoss()
        fragmentTaskInterface = searchFragment
        findViewById<TextView>(R.id.toolbar_title)?.text = "Search"
        setSearchHint("Search youtube")

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(null)
        iv_back.setOnClickListener {
            onBackPressed()
        }
        searchViewCode()
    }

    fun setSuggestions(arr: Array<out String?>?) {
        Log.i("hsjdfhbwd sads", "hsjdfhbwd 011")
        search_view.setSuggestions(arr)
    }

    fun setSearchHint(hint: String) {
        search_view.setHint(hint)
    }

    /**
     * Switches to the search tab by clicking its navigation item, which runs the same listener as
     * a user tap.
     */
    fun gotoSearch() {
        navigation.findViewById<View>(R.id.navigation_search)?.performClick()
    }

    fun searchViewCode() {
        search_view.setVoiceSearch(false)
        search_view.setCursorDrawable(R.drawable.custom_cursor)
        search_view.setEllipsize(true)

        search_view.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                mFirebaseAnalytics?.logEvent("SearchSubmit", null);
                Log.i("hsjdfhbwd sads submit", "hsjdfhbwd sads submit 3" + query)
                fragmentTaskInterface.searchByQuery(query)
                // Returning false lets the search view do its own handling of the submit after the
                // fragment has run the query.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Log.i("hsjdfhbwd sads", " 2")
                Log.i("hsjdfhbwd sads", " newText d 1 ")
                if (timerTask != null) {
                    Log.i("hsjdfhbwd sads", " newText d 2")
                    timerTask?.cancel()
                }
                Log.i("hsjdfhbwd sads", " newText d 3 ")
                // Debounce: load suggestions only after typing pauses for 500 ms
                timerTask = object : TimerTask() {
                    override fun run() {
                        // The timer runs on its own background thread, and posting to the main
                        // looper moves the fragment call onto the UI thread.
                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            override fun run() {
                                Log.i("hsjdfhbwd sads", " newText d ")
                                // The activity may have finished during the 500 ms wait, in which
                                // case the suggestions are dropped.
                                if (!isFinishing) {
                                    Log.i("hsjdfhbwd sads", " newText 2" + newText)
                                    fragmentTaskInterface.loadAutoSuggestions(newText)
                                }
                            }
                        });
                    }
                }
                timer?.cancel()
                // A fresh Timer is made each time because a cancelled Timer cannot schedule again.
                timer = Timer()
                timer?.schedule(timerTask, 500)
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
     * Linking the search view to the toolbar's search item lets that item open it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dash, menu)
        val item = menu.findItem(R.id.action_search)
        search_view.setMenuItem(item);

        return true
    }

    private fun checkForUpdate() {

        // The version is read as a double and truncated, so a value of "42" becomes 42; anything
        // above the installed version code, such as 42 against 41, shows the dialog.
        val latestAppVersion = mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY).toInt()
        val data_api_key = mFirebaseRemoteConfig.getDouble(DATA_API_KEY)
        Log.i("hsjdfhbwd sads", " knjjlkjkj d " + getCurrentVersionCode())
        Log.i("hsjdfhbwd sads", " knjjlkjkj e " + latestAppVersion)
        Log.i("hsjdfhbwd sads", " knjjlkjkj dataApiKey " + data_api_key)
        if (latestAppVersion > getCurrentVersionCode()) {
            // The dialog cannot be dismissed by back or an outside tap, and its only button opens
            // the store page for this package.
            AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("Update")
                    .setMessage("A new version of this app is available. Please update it")
                    .setPositiveButton(android.R.string.yes) { dialog, which -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zennorel.youfloattube"))) }
                    .setCancelable(false)
                    // Set the Icon for the Dialog
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
        }
    }

    /**
     * Returns the current app version code, or -1 if the package info is not found
     */
    private fun getCurrentVersionCode(): Int {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return -1
    }

    override fun onBackPressed() {
        // Back closes an open search first, and only otherwise falls to the normal back handling,
        // which pops a songs list if one is open.
        if (search_view.isSearchOpen) {
            search_view.closeSearch()
        } else {
            super.onBackPressed()
        }

    }


    private val TAG = "BaseActivity"
    /**
     * Each tab shows its own fragment and hides the other three in one transaction, then returns
     * true so the bottom bar marks the item as selected; an id not matched here returns false.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {

        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // Any open songs list is popped first, so a tab change never leaves it over the new
            // tab, and an open search is closed as well.
            removeOldPlaylistFragment();
            if (search_view.isSearchOpen) {
                search_view.closeSearch()
            }
            try {
                when (item.itemId) {
                    R.id.navigation_search -> {
                        findViewById<TextView>(R.id.toolbar_title)?.text = "Search"
                        setSearchHint("Search youtube")
                        supportFragmentManager.beginTransaction().show(searchFragment).hide(libraryFragment).hide(playlistFragment).hide(moreFragment).commitAllowingStateLoss()
                        fragmentTaskInterface = searchFragment
                        mFirebaseAnalytics?.logEvent("NavSearch", null)
                        return true
                    }
                    R.id.navigation_library -> {
                        findViewById<TextView>(R.id.toolbar_title)?.text = "My Library"
                        setSearchHint("Search local library")
                        supportFragmentManager.beginTransaction().show(libraryFragment).hide(searchFragment).hide(playlistFragment).hide(moreFragment).commitAllowingStateLoss()
                        fragmentTaskInterface = libraryFragment
                        mFirebaseAnalytics?.logEvent("NavMyLibrary", null)
                        return true
                    }
                    R.id.navigation_playlists -> {
                        // Playlists and more leave fragmentTaskInterface and the search hint as
                        // they were.
                        findViewById<TextView>(R.id.toolbar_title)?.text = "Playlists"
                        supportFragmentManager.beginTransaction().show(playlistFragment).hide(libraryFragment).hide(searchFragment).hide(moreFragment).commitAllowingStateLoss()
                        mFirebaseAnalytics?.logEvent("NavPlaylists", null)
                        return true
                    }
                    R.id.navigation_more -> {
                        findViewById<TextView>(R.id.toolbar_title)?.text = "More Settings"
                        supportFragmentManager.beginTransaction().show(moreFragment).hide(libraryFragment).hide(searchFragment).hide(playlistFragment).commitAllowingStateLoss()
                        mFirebaseAnalytics?.logEvent("NavMore", null)
                        return true
                    }
                }
            } catch (e: Exception) {

            }
            return false
        }
    }

    /**
     * Returns whether there is a connected active network
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

}
