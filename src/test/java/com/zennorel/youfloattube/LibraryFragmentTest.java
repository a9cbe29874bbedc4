/*
 * Tests the My Library tab of BaseActivity against the app's own repository, with helpers that
 * advance the paused main looper by fixed times. Songs are inserted through repo before launch,
 * start builds and idles the activity, and tab selects a bottom navigation item. row, titles and
 * answer each idle 50 ms before reading the list or pressing a dialog button. The tests cover the
 * empty state leading to Search, A-to-Z order with a section index, local suggestions, starting
 * MiniModeService with the list, and deletion confirmed by a dialog.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.zennorel.youfloattube.database.PlaylistDetails;
import com.zennorel.youfloattube.database.PlaylistVideo;
import com.zennorel.youfloattube.database.RecentlyPlayed;
import com.zennorel.youfloattube.database.VideoDetails;
import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My Library tab, through BaseActivity; also holds the helpers the list tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LibraryFragmentTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        // The overlay permission is granted before each test, so taps start the floating player
        // unless a test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void emptyLibraryLeadsToSearchWhoseAddFillsIt() throws Exception {
        BaseActivity activity = start();
        tab(activity, R.id.navigation_library);
        View library = activity.getLibraryFragment().getView();
        View empty = library.findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.rv_library).getVisibility());

        empty.performClick();
        // Lets the tab switch from the empty text's tap complete before the title and visibility
        // are read.
        idle();
        assertEquals("Search", toolbarTitle(activity));
        assertTrue(activity.getSearchFragment().isVisible());
        assertTrue(activity.getLibraryFragment().isHidden());

        RecyclerView search = activity.findViewById(R.id.rv_search);
        // Polled rather than idled for a fixed time, since the songs depend on the server's
        // answer.
        TestServer.waitUntil(() -> search.getAdapter() != null && search.getAdapter().getItemCount() > 0);
        String title = titles(search).get(0);
        row(search, 0).findViewById(R.id.iv_add).performClick();
        // The add is followed by a wait past the event delay, so the library has heard of the new
        // song before its tab is shown.
        later();
        tab(activity, R.id.navigation_library);
        assertEquals(View.GONE, empty.getVisibility());
        // The library shows exactly that one title, the first from the Search tab.
        assertEquals(asList(title), titles(library.findViewById(R.id.rv_library)));
    }

    @Test
    public void titlesAToZWithIndexAndLocalSearchWithSuggestions() throws Exception {
        MyRepository repo = repo();
        song(repo, "c", "Cherry Lane");
        song(repo, "a", "Apple Tree");
        // Inserted out of order, with Avocado under id v, so the list's order can only come from
        // the titles.
        song(repo, "v", "Avocado Song");
        song(repo, "b", "Banana Boat");
        BaseActivity activity = start();
        tab(activity, R.id.navigation_library);
        RecyclerView list = activity.getLibraryFragment().getView().findViewById(R.id.rv_library);
        assertEquals(asList("Apple Tree", "Avocado Song", "Banana Boat", "Cherry Lane"), titles(list));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        assertArrayEquals(new Object[]{"A", "B", "C"}, index.getSections());
        // Sections are the titles' first letters. B starts at 2, after Apple Tree and Avocado
        // Song, and C at 3.
        assertEquals(2, index.getPositionForSection(1));
        assertEquals(3, index.getPositionForSection(2));

        MaterialSearchView searchView = activity.findViewById(R.id.search_view);
        searchView.showSearch();
        EditText field = BaseActivityTest.find(searchView, EditText.class);
        ListView suggestions = BaseActivityTest.find(searchView, ListView.class);
        field.setText("an");
        // Polled, since suggestions show only after the typing pause and not within a fixed idle.
        TestServer.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) shown.add((String) suggestions.getAdapter().getItem(i));
        // "an" matches inside Banana Boat and Cherry Lane, not only at the start of a title, and
        // matches neither Apple Tree nor Avocado Song.
        assertEquals(asList("Banana Boat", "Cherry Lane"), shown);

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting filters the list itself to the same two titles.
        assertEquals(asList("Banana Boat", "Cherry Lane"), titles(list));
        assertFalse(searchView.isSearchOpen());
    }

    @Test
    public void playStartsTheFloatingPlayerWithTheListAndRecordsIt() {
        MyRepository repo = repo();
        song(repo, "a", "Apple Tree");
        song(repo, "b", "Banana Boat");
        BaseActivity activity = start();
        tab(activity, R.id.navigation_library);
        RecyclerView list = activity.getLibraryFragment().getView().findViewById(R.id.rv_library);

        // After sorting, row 1 is Banana Boat with id b. The service gets that id, the tab's name
        // as the source and both songs as the playlist.
        row(list, 1).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiniModeService.class.getName(), service.getComponent().getClassName());
        assertEquals("b", service.getStringExtra("id"));
        assertEquals("My Library", service.getStringExtra("playingFrom"));
        assertEquals(2, ((List<?>) service.getSerializableExtra("playlist")).size());

        // Without the overlay permission it asks for it instead, and still records the play.
        ShadowSettings.setCanDrawOverlays(false);
        row(list, 0).performClick();
        // No service is started. The dialog shown instead is the permission request.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<String> played = new ArrayList<>();
        for (RecentlyPlayed each : repo.getRecentlyPlayed()) played.add(each.getId());
        // a comes before b, the later play listed first in what the repository returns.
        assertEquals(asList("a", "b"), played);
    }

    @Test
    public void deleteAfterConfirmingLeavesLibraryAndEveryPlaylist() {
        MyRepository repo = repo();
        song(repo, "a", "Apple Tree");
        song(repo, "b", "Banana Boat");
        repo.insertPlaylistDetails(new PlaylistDetails(0, "p1", "One"));
        repo.insertPlaylistDetails(new PlaylistDetails(0, "p2", "Two"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p1", "a"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p1", "b"));
        // a is in both playlists and b only in p1, so deleting a must remove it from each.
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p2", "a"));
        BaseActivity activity = start();
        // A songs list opened and closed before must leave the library's list refreshing.
        activity.playList(1, "", "Recently Added");
        idle();
        // Back closes the songs list that playList opened and returns to the tabs before the
        // library is shown.
        activity.onBackPressed();
        tab(activity, R.id.navigation_library);
        View library = activity.getLibraryFragment().getView();
        RecyclerView list = library.findViewById(R.id.rv_library);

        row(list, 0).findViewById(R.id.iv_add).performClick();
        // NEGATIVE declines, so both songs stay.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, repo.getVideoList().size());

        row(list, 0).findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Row 0 was Apple Tree. Only Banana Boat remains, and p1 keeps b while p2 is left empty.
        assertEquals(asList("Banana Boat"), titles(list));
        assertEquals(1, repo.getVideoList().size());
        assertEquals(1, repo.getTracksCountInPlaylist("p1"));
        assertEquals(0, repo.getTracksCountInPlaylist("p2"));

        row(list, 0).findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last song shows the empty text and hides the list.
        assertEquals(View.VISIBLE, library.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    // Helpers shared by PlaylistFragmentTest, SongslistFragmentTest and AddTracksActivityTest.

    /** The app's own Dagger-provided repository (a singleton of this test's component). */
    static MyRepository repo() {
        LibraryFragment holder = new LibraryFragment();
        // A new fragment serves only as the injection target for reaching the component's
        // repository.
        MyApplication.Companion.getComponent().inject(holder);
        return holder.getMyRepository();
    }

    static void song(MyRepository repo, String id, String title) {
        // Each song gets a thumbnail path on TestServer built from its id and the same duration
        // text, "227".
        repo.insertVideoDetails(new VideoDetails(0, id, title, TestServer.base + "vi/" + id + "/default.png", "227", "Channel " + id));
    }

    static BaseActivity start() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        return activity;
    }

    static void tab(BaseActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Lets the fragment switch finish before callers read the tab's views.
        idle();
    }

    static String toolbarTitle(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static void idle() {
        // Advances the paused main looper by 50 ms, running every post that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Past the 1000 ms after which the screens post their VideoDetails event. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static List<String> titles(RecyclerView list) {
        idle();
        List<String> titles = new ArrayList<>();
        // Reads only the attached children in layout order, so items not laid out are missing from
        // the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, int position) {
        idle();
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(RecyclerView list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title, position >= 0);
        // The index from titles is used as a child index, which holds only while child order
        // follows adapter order.
        return list.getChildAt(position);
    }

    static void answer(int button) {
        // The latest dialog must be an AlertDialog that is showing, or this fails before any
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }
}
