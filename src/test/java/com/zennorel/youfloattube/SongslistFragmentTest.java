/*
 * Exercises SongslistFragment as the Playlists tab opens it: the Recently Added and Recently
 * Played entries, a user playlist, and their empty states. The repository is seeded through
 * LibraryFragmentTest helpers and the local played helper, then the tests tap rows and their
 * iv_add controls, confirm with answer, and check both the list and the repository. Overlay
 * permission is granted before each test, so tapping a song starts MiniModeService directly.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.zennorel.youfloattube.LibraryFragmentTest.answer;
import static com.zennorel.youfloattube.LibraryFragmentTest.idle;
import static com.zennorel.youfloattube.LibraryFragmentTest.repo;
import static com.zennorel.youfloattube.LibraryFragmentTest.row;
import static com.zennorel.youfloattube.LibraryFragmentTest.song;
import static com.zennorel.youfloattube.LibraryFragmentTest.start;
import static com.zennorel.youfloattube.LibraryFragmentTest.tab;
import static com.zennorel.youfloattube.LibraryFragmentTest.titles;
import static com.zennorel.youfloattube.LibraryFragmentTest.toolbarTitle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The songs list (SongslistFragment) as the Playlists tab opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SongslistFragmentTest extends AppTest {
    @Before
    public void setUp() throws Exception {
        // Granted up front so taps start the service instead of asking for permission.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void recentListsShowAndRemoveTheirSongsAfterConfirming() {
        MyRepository repo = repo();
        song(repo, "a", "Apple Tree");
        song(repo, "b", "Banana Boat");
        // "b" is played before "a".
        played(repo, "b", "Banana Boat");
        played(repo, "a", "Apple Tree");
        repo.insertPlaylistDetails(new PlaylistDetails(0, "p", "Duo"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p", "a"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p", "b"));
        BaseActivity activity = start();
        tab(activity, R.id.navigation_playlists);

        RecyclerView added = open(activity, R.id.cl_recently_added);
        assertEquals("Recently Added", toolbarTitle(activity));
        // Banana Boat was added after Apple Tree, so it is listed first.
        assertEquals(asList("Banana Boat", "Apple Tree"), titles(added));
        // Removing from Recently Added deletes the song everywhere: the library, recently played
        // and the playlist each lose "b".
        row(added, 0).findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Apple Tree"), titles(added));
        assertEquals(asList("a"), ids(repo.getVideoList()));
        assertEquals(1, repo.getRecentlyPlayed().size());
        assertEquals(asList("a"), ids(repo.getPlaylistSongs("p")));
        assertEquals(1, repo.getTracksCountInPlaylist("p"));

        // Back to the tab before opening the next entry; idling lets the fragment change finish.
        activity.onBackPressed();
        idle();
        RecyclerView played = open(activity, R.id.cl_recently_played);
        assertEquals("Recently Played", toolbarTitle(activity));
        assertEquals(asList("Apple Tree"), titles(played));
        // Removing from Recently Played clears only that history; "a" stays in the library.
        row(played, 0).findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, titles(played).size());
        assertEquals(0, repo.getRecentlyPlayed().size());
        assertEquals(asList("a"), ids(repo.getVideoList()));
    }

    @Test
    public void playlistListPlaysRemovesAndOpensAddTracks() {
        MyRepository repo = repo();
        song(repo, "a", "Apple Tree");
        song(repo, "b", "Banana Boat");
        repo.insertPlaylistDetails(new PlaylistDetails(0, "p", "Road Trip"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p", "a"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p", "b"));
        // The controller is kept so the lifecycle can be stepped again at the end.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = screen.get();
        tab(activity, R.id.navigation_playlists);
        row(activity.getPlaylistFragment().getView().findViewById(R.id.rv_playlists), "Road Trip").performClick();
        idle();
        RecyclerView songs = activity.getSongslistFragment().getView().findViewById(R.id.rv_songs);
        // Compared as sets, so the order of the songs is not tested.
        assertEquals(new HashSet<>(asList("Apple Tree", "Banana Boat")), new HashSet<>(titles(songs)));

        // Tapping a song starts the service with its id, the playlist's title as playingFrom and
        // the whole playlist, and records one recently played entry.
        row(songs, "Banana Boat").performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiniModeService.class.getName(), service.getComponent().getClassName());
        assertEquals("b", service.getStringExtra("id"));
        assertEquals("Road Trip", service.getStringExtra("playingFrom"));
        assertEquals(2, ((List<?>) service.getSerializableExtra("playlist")).size());
        assertEquals(1, repo.getRecentlyPlayed().size());

        // Removing here takes the song out of the playlist only; both songs stay in the library.
        row(songs, "Banana Boat").findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Apple Tree"), titles(songs));
        assertEquals(asList("a"), ids(repo.getPlaylistSongs("p")));
        assertEquals(2, repo.getVideoList().size());

        // The toolbar's add item opens AddTracksActivity for this playlist's id.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent addTracks = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTracksActivity.class.getName(), addTracks.getComponent().getClassName());
        assertEquals("p", addTracks.getStringExtra("playlistId"));

        // Its last song leaves the playlist elsewhere meanwhile: back on the list, the adapter is
        // told, and no row is left.
        boolean[] told = {false};
        songs.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The song is deleted through the repository while the list is on screen, so the list can
        // only learn of it on the next resume.
        repo.deleteFromPlaylist("p", "a");
        // Stepping from pause through resume plays the return from another activity.
        screen.pause().stop().restart().start().resume();
        assertTrue(told[0]);
        assertEquals(0, titles(songs).size());
        assertEquals(View.VISIBLE, activity.getSongslistFragment().getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void emptyListsSayWhereToGo() {
        repo().insertPlaylistDetails(new PlaylistDetails(0, "p", "Road Trip"));
        BaseActivity activity = start();
        tab(activity, R.id.navigation_playlists);

        row(activity.getPlaylistFragment().getView().findViewById(R.id.rv_playlists), "Road Trip").performClick();
        idle();
        TextView empty = activity.getSongslistFragment().getView().findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty playlist's text opens AddTracksActivity for that playlist.
        empty.performClick();
        Intent addTracks = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTracksActivity.class.getName(), addTracks.getComponent().getClassName());
        assertEquals("p", addTracks.getStringExtra("playlistId"));

        activity.onBackPressed();
        idle();
        // Nothing has been played, so Recently Played opens empty with its own text.
        open(activity, R.id.cl_recently_played);
        empty = activity.getSongslistFragment().getView().findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("You haven't played any songs yet"));
        // This empty text switches to the Search tab instead of opening an activity.
        empty.performClick();
        idle();
        assertEquals("Search", toolbarTitle(activity));
        assertTrue(activity.getSearchFragment().isVisible());
        // The songs list went with the tab change: back leaves, as on any tab.
        activity.onBackPressed();
        idle();
        assertFalse(activity.getPlaylistFragment().isVisible());
        assertEquals("Search", toolbarTitle(activity));
        // On the Search tab, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks an entry on the playlists tab, lets the fragment change run, and returns the songs
     * list that opened.
     */
    private static RecyclerView open(BaseActivity activity, int entry) {
        activity.getPlaylistFragment().getView().findViewById(entry).performClick();
        idle();
        return activity.getSongslistFragment().getView().findViewById(R.id.rv_songs);
    }

    private static void played(MyRepository repo, String id, String title) {
        // Inserts a recently played row with a 227 s duration and a thumbnail served by
        // TestServer.
        repo.insertRecentlyPlayed(new RecentlyPlayed(0, id, title, TestServer.base + "vi/" + id + "/default.png", "227", "Channel " + id));
    }

    /**
     * Ids are kept in list order so assertions can compare order too.
     */
    private static List<String> ids(List<VideoDetails> videos) {
        List<String> ids = new ArrayList<>();
        for (VideoDetails each : videos) ids.add(each.getId());
        return ids;
    }
}
