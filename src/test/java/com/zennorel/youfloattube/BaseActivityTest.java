/*
 * Launches BaseActivity against TestServer and checks its tabs, search bar, back handling, launch
 * toasts and the remote config it fetches. Every launch made through start is kept in a static
 * list and destroyed after each test, so fragments from earlier screens stop receiving default
 * EventBus events. Static helpers, some also used by LibraryFragmentTest, open and submit the
 * search bar, find views by type, bind rows through the adapter, observe adapter inserts and
 * record the Search tab's requests. Waits go through TestServer.waitUntil, which polls a
 * condition.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.sun.net.httpserver.HttpServer;
import com.zennorel.youfloattube.database.VideoDetails;
import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen BaseActivity and the remote config it fetches at launch. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTest {
    /**
     * Static so the static helpers can register launches. Only destroyStarted empties it.
     */
    private static final List<ActivityController<BaseActivity>> started = new ArrayList<>();

    @After
    public void destroy() {
        destroyStarted();
    }

    /** Destroys the screens started, so their fragments leave EventBus.getDefault(). */
    static void destroyStarted() {
        // Each screen goes through pause and stop before destroy, in lifecycle order.
        for (ActivityController<BaseActivity> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Launches BaseActivity and waits until the remote config's ten songs fill the Search tab. */
    static BaseActivity start(Intent intent) throws Exception {
        // Cleared on every call, not only before each test, because one test may launch several
        // times, as fromExtraShowsBackupOrRestoreToast does.
        Global.songsList = "";
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        started.add(controller);
        RecyclerView songs = controller.get().findViewById(R.id.rv_search);
        // Waits for exactly ten rows, the count the served config lists. The adapter is read
        // without a null check, so it must already be set after setup.
        TestServer.waitUntil(() -> songs.getAdapter().getItemCount() == 10);
        return controller.get();
    }

    static void tab(BaseActivity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // The condition holds at once. The call is used only for the pending main-thread work
        // waitUntil runs, letting the click's tab switch take effect.
        TestServer.waitUntil(() -> true);
    }

    /** Opens the search bar from the toolbar's search item and returns its text field. */
    static EditText openSearch(BaseActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was handled, so a missing or
        // unhandled search item fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        return find(activity.findViewById(R.id.search_view), EditText.class);
    }

    /** Types the query in the search bar and submits it with the keyboard's search action. */
    static void submit(BaseActivity activity, String query) {
        EditText field = openSearch(activity);
        field.setText(query);
        // IME_ACTION_SEARCH acts as the keyboard's search key, which is what submits the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children, the first
        // match in child order wins, and null means no match.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A row of the list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly gives a bound row for any position, even one the
        // RecyclerView has not laid out, without touching its own children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Whether the Search tab lists n entries, all with their durations: the search and its details
     * call are both done.
     */
    static boolean listed(SearchFragment search, int n) {
        List<Video> titles = search.getTitles();
        // Both conditions must hold. The count alone could pass after the search but before its
        // details call has filled the durations.
        if (titles.size() != n) return false;
        for (Video video : titles) if (video.getDuration().isEmpty()) return false;
        return true;
    }

    /** The positions and counts the adapter is told of as inserted, as "start+count". */
    static List<String> inserts(RecyclerView.Adapter<?> adapter) {
        List<String> inserted = new ArrayList<>();
        // The observer is never removed, and only insert notifications are recorded; changes and
        // full refreshes are not.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        return inserted;
    }

    /** Records the URL of each request the Search tab sends through its Retrofit. */
    static List<HttpUrl> recordRequests(SearchFragment search) {
        // CopyOnWriteArrayList, because the interceptor may run on OkHttp's dispatcher threads
        // while the test reads from the main thread.
        List<HttpUrl> urls = new CopyOnWriteArrayList<>();
        Retrofit retrofit = search.getRetrofit();
        // Assumes the fragment's call factory is an OkHttpClient. newBuilder keeps that client's
        // settings and interceptors and adds this one.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url());
            return chain.proceed(chain.request());
        }).build();
        // Requests the fragment sent before this swap are not recorded.
        search.setRetrofit(retrofit.newBuilder().client(client).build());
        return urls;
    }

    private static String hint(BaseActivity activity) {
        return find(activity.findViewById(R.id.search_view), EditText.class).getHint().toString();
    }

    private static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void eachTabShowsItsFragmentTitleAndHint() throws Exception {
        BaseActivity a = start(null);
        Fragment[] fragments = {a.getSearchFragment(), a.getLibraryFragment(), a.getPlaylistFragment(), a.getMoreFragment()};
        int[] tabs = {R.id.navigation_library, R.id.navigation_playlists, R.id.navigation_more, R.id.navigation_search};
        // shown[t] is the index in fragments that tab t must show: Library 1, Playlists 2, More 3,
        // then Search 0 again.
        int[] shown = {1, 2, 3, 0};
        String[] titles = {"My Library", "Playlists", "More Settings", "Search"};
        assertEquals("Search", title(a));
        assertEquals("Search youtube", hint(a));
        for (int i = 0; i < fragments.length; i++) assertEquals(i == 0, fragments[i].isVisible());
        for (int t = 0; t < tabs.length; t++) {
            tab(a, tabs[t]);
            assertEquals(titles[t], title(a));
            // The title is passed as the message, so a failure names the tab being checked.
            for (int i = 0; i < fragments.length; i++) assertEquals(titles[t], i == shown[t], fragments[i].isVisible());
            // The hint is checked only on the Library tab. The assertion after the loop confirms
            // that going back to Search restores the first hint.
            if (tabs[t] == R.id.navigation_library) assertEquals("Search local library", hint(a));
        }
        assertEquals("Search youtube", hint(a));
    }

    @Test
    public void submittedQueryReachesTheShownTab() throws Exception {
        BaseActivity a = start(null);
        MyRepository repository = a.getLibraryFragment().getMyRepository();
        repository.insertVideoDetails(new VideoDetails(0, "vidQKP00001", "Rainy Window - Quiet Keys Piano (Official Audio)", TestServer.base + "vi/vidQKP00001/hqdefault.png", "177", "Quiet Keys Piano"));
        repository.insertVideoDetails(new VideoDetails(0, "vidMOK00002", "Kingfisher - Mira Okafor (Official Audio)", TestServer.base + "vi/vidMOK00002/hqdefault.png", "244", "Mira Okafor"));
        RecyclerView library = a.findViewById(R.id.rv_library);
        SearchFragment search = a.getSearchFragment();

        // Library tab: the local database.
        tab(a, R.id.navigation_library);
        // On the Library tab the query filters the local list, not the server results.
        submit(a, "rainy");
        assertEquals(1, library.getAdapter().getItemCount());
        assertEquals("Rainy Window - Quiet Keys Piano (Official Audio)", text(row(library, 0), R.id.tv_title));
        // The Search tab still holds its ten launch songs, so the library query did not reach it.
        assertEquals(10, search.getTitles().size());
        assertFalse(((MaterialSearchView) a.findViewById(R.id.search_view)).isSearchOpen());

        // Search tab: the server.
        tab(a, R.id.navigation_search);
        submit(a, "avengers");
        // listed waits for both the search and its details call, so the first id is read only
        // after the whole result is in.
        TestServer.waitUntil(() -> listed(search, 2));
        assertEquals("vidQKP00003", search.getTitles().get(0).getId());
        // The remote search left the library's filtered single row as it was.
        assertEquals(1, library.getAdapter().getItemCount());
    }

    @Test
    public void turningTheDeviceKeepsOneOfEachTab() throws Exception {
        BaseActivity a = start(null);
        tab(a, R.id.navigation_library);
        openSearch(a).setText("rainy");
        // Turned within the suggestions' pause.
        ActivityController<BaseActivity> controller = started.get(0);
        // "+land" adds the landscape qualifier to the current ones. assertSame below checks that
        // configurationChange kept the same activity instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // About 700 ms of wall-clock time passes through repeated waitUntil calls, spanning the
        // pause begun by setText before the turn.
        long pause = System.currentTimeMillis() + 700;
        while (System.currentTimeMillis() < pause) TestServer.waitUntil(() -> true);
        assertSame(a, controller.get());
        // One fragment per tab. A tab fragment added again on the change would raise this count.
        assertEquals(4, a.getSupportFragmentManager().getFragments().size());
        assertTrue(a.getLibraryFragment().isVisible());
        assertFalse(a.getSearchFragment().isVisible());
        assertEquals("My Library", title(a));

        // Made anew all the same (another setting changed): still one of each tab.
        controller.recreate();
        // recreate builds a new activity, so its fragment manager is read through controller.get()
        // rather than through a.
        assertEquals(4, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void typingGivesTheServersSuggestionsAfterThePause() throws Exception {
        BaseActivity a = start(null);
        // Recording starts before any typing, so every suggestion request is captured.
        List<HttpUrl> requests = recordRequests(a.getSearchFragment());
        EditText field = openSearch(a);
        ListView suggestions = find(a.findViewById(R.id.search_view), ListView.class);
        field.setText("xyzzy");
        // Two texts in quick succession: only the later one may lead to a request.
        field.setText("avengers");
        long pause = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < pause) TestServer.waitUntil(() -> true);
        // No request within about 400 ms of the last text, so the suggestion call waits longer
        // than that.
        assertTrue(requests.isEmpty());
        TestServer.waitUntil(() -> suggestions.getCount() > 0);
        // Only the last text of the pause is asked for.
        assertEquals(1, requests.size());
        assertEquals("avengers", requests.get(0).queryParameter("q"));
        // The server answers this query with two suggestions, the first shown below.
        assertEquals(2, suggestions.getCount());
        assertEquals("Avengers Theme - Piano Cover (Official Video)", suggestions.getItemAtPosition(0));
        assertEquals(View.VISIBLE, suggestions.getVisibility());
    }

    @Test
    public void backClosesAnOpenSearchThenLeaves() throws Exception {
        BaseActivity a = start(null);
        MaterialSearchView searchView = a.findViewById(R.id.search_view);
        openSearch(a);
        // The search view's back arrow closes the bar but must not finish the activity.
        a.findViewById(R.id.iv_back).performClick();
        assertFalse(searchView.isSearchOpen());
        assertFalse(a.isFinishing());
        // With the search already closed, back is no longer taken by it and finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fromExtraShowsBackupOrRestoreToast() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The same intent is reused. putExtra replaces from each time, so each launch sees only
        // its own value.
        start(intent.putExtra("from", Global.BACKUPREQUESTCODE));
        assertEquals("Backup saved successfully", ShadowToast.getTextOfLatestToast());
        start(intent.putExtra("from", Global.RESTOREREQUESTCODE));
        assertEquals("Backup restored successfully", ShadowToast.getTextOfLatestToast());
        // Reset so the count below reflects only the third launch.
        ShadowToast.reset();
        start(intent.putExtra("from", 7));
        // start still waited for the ten songs, so the launch completed and simply showed no
        // toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void remoteConfigFillsSongsAndKeyAndSameVersionAsksNoUpdate() throws Exception {
        BaseActivity a = start(null);
        // Global.authKey and Global.songsList are filled from the config that TestServer serves.
        assertEquals("stand-in-data-api-key", Global.authKey);
        assertTrue(Global.songsList.contains("\"vidLSK00001\""));
        RecyclerView.ViewHolder first = row(a.findViewById(R.id.rv_search), 0);
        assertEquals("Aurora Drive - Lumen Skies (Official Video)", text(first, R.id.tv_title));
        assertEquals("03:47", text(first, R.id.tv_duration));
        // No update dialog, since the served latest version is not higher than the app's.
        assertNull(ShadowDialog.getLatestDialog());

        // Launched again while the process lives: the songs show once.
        destroyStarted();
        // Only the key is cleared; songsList keeps the first launch's list. The key's return marks
        // that this launch's fetch is done.
        Global.authKey = "";
        ActivityController<BaseActivity> again = Robolectric.buildActivity(BaseActivity.class).setup();
        started.add(again);
        TestServer.waitUntil(() -> !Global.authKey.isEmpty());
        // Ten, not twenty: the list already held in Global.songsList plus the fetched one must not
        // both be added.
        assertEquals(10, ((RecyclerView) again.get().findViewById(R.id.rv_search)).getAdapter().getItemCount());
    }

    @Test
    public void higherLatestVersionShowsTheUpdateDialog() throws Exception {
        JsonObject catalog;
        // The catalog is read from StubServer's resources and written to a temporary file with
        // latest_app_version raised to 2.
        try (InputStreamReader in = new InputStreamReader(StubServer.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8)) {
            catalog = new JsonParser().parse(in).getAsJsonObject();
        }
        catalog.getAsJsonObject("remoteConfig").addProperty("latest_app_version", "2");
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("youfloattube.catalog", file.getPath());
        HttpServer newer;
        try {
            newer = StubServer.start(0);
        } finally {
            // Cleared right after the start, so only this server uses the altered catalog.
            System.clearProperty("youfloattube.catalog");
        }
        // Points the remote-config fetch at the new server. finally points it back at
        // TestServer.base for later tests.
        System.setProperty("youfloattube.remoteconfig.url", "http://localhost:" + newer.getAddress().getPort() + "/");
        try {
            // Closed before the values are in: nothing is shown on the gone screen.
            Robolectric.buildActivity(BaseActivity.class).create().destroy();
            // The fetch from the destroyed screen still completes and sets the key; the dialog
            // check then shows it left nothing on screen.
            TestServer.waitUntil(() -> !Global.authKey.isEmpty());
            assertNull(ShadowDialog.getLatestDialog());

            BaseActivity a = start(null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            // Not cancelable, so back or a touch outside cannot dismiss the update prompt.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the main-thread work from the click run before the started intent is read.
            TestServer.waitUntil(() -> true);
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Uri.parse("market://details?id=com.zennorel.youfloattube"), store.getData());
        } finally {
            System.setProperty("youfloattube.remoteconfig.url", TestServer.base);
            newer.stop(0);
        }
    }
}
