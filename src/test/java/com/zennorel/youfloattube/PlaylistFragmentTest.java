/*
 * Drives the Playlists tab of BaseActivity on a 360 by 640 dp screen, using LibraryFragmentTest
 * helpers to seed the repository, start the activity, switch tabs, read rows and answer dialogs.
 * One test creates playlists through the toolbar's input dialog, checks their order and track
 * counts, opens one into the songs list and back, and removes another. The other binds one view
 * holder to two rows in turn and checks that the first row's late thumbnail does not land on the
 * second.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennorel.youfloattube.database.PlaylistDetails;
import com.zennorel.youfloattube.database.PlaylistVideo;
import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.zennorel.youfloattube.LibraryFragmentTest.answer;
import static com.zennorel.youfloattube.LibraryFragmentTest.idle;
import static com.zennorel.youfloattube.LibraryFragmentTest.later;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists tab through BaseActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PlaylistFragmentTest extends AppTest {
    @Test
    public void createThreeSeeTheirOrderAndCountsOpenOneRemoveOne() throws Exception {
        // repo() gives the repository the activity reads, so rows added here show up on screen.
        MyRepository repo = repo();
        song(repo, "a", "Apple Tree");
        BaseActivity activity = start();
        tab(activity, R.id.navigation_playlists);
        View tab = activity.getPlaylistFragment().getView();
        RecyclerView list = tab.findViewById(R.id.rv_playlists);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_empty).getVisibility());

        // An empty name gives a toast and keeps the dialog open; a name typed into that same
        // dialog then closes it.
        InputDialog dialog = create(activity, "");
        assertEquals("Please enter playlist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input1)).setText("Road Trip");
        dialog.findViewById(R.id.positive_btn).performClick();
        assertFalse(dialog.isShowing());
        // Created at least a millisecond apart, as by hand.
        Thread.sleep(2);
        assertFalse(create(activity, "Chill").isShowing());
        Thread.sleep(2);
        assertFalse(create(activity, "Focus").isShowing());
        // Idling lets the tab refresh, after which the empty text is gone.
        idle();
        assertEquals(View.GONE, tab.findViewById(R.id.tv_empty).getVisibility());
        // The newest first.
        assertEquals(asList("Focus", "Chill", "Road Trip"), titles(list));
        assertEquals("0 Tracks", tracks(list, "Road Trip"));

        String roadTrip = null;
        // The fragment generates playlist ids, so Road Trip's id is looked up by its title.
        for (PlaylistDetails each : repo.getPlaylists()) if (each.getTitle().equals("Road Trip")) roadTrip = each.getId();
        // The track goes in through the repository and not the screen, so the count shown later
        // must come from a reload.
        repo.addVideoToPlaylist(new PlaylistVideo(0, roadTrip, "a"));
        row(list, "Road Trip").performClick();
        idle();
        assertEquals("Road Trip", toolbarTitle(activity));
        // While the songs list is shown, the playlist tab is hidden, not removed.
        assertTrue(activity.getPlaylistFragment().isHidden());
        assertEquals(asList("Apple Tree"), titles(activity.getSongslistFragment().getView().findViewById(R.id.rv_songs)));

        // Closing the songs list brings the tab back with the new count.
        activity.onBackPressed();
        later();
        assertEquals("Playlists", toolbarTitle(activity));
        assertTrue(activity.getPlaylistFragment().isVisible());
        assertEquals("1 Tracks", tracks(list, "Road Trip"));

        // The row's iv_add control opens a dialog whose positive answer removes that playlist.
        row(list, "Chill").findViewById(R.id.iv_add).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Focus", "Road Trip"), titles(list));
        assertEquals(2, repo.getPlaylists().size());
        // Removing Chill leaves Road Trip's one track in place.
        assertEquals(1, repo.getTracksCountInPlaylist(roadTrip));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPlaylistsThumbnails() throws Exception {
        MyRepository repo = repo();
        song(repo, "vidLSK00001", "Aurora Drive");
        // Only "full" gets a video, so "empty" has no thumbnail to load.
        repo.insertPlaylistDetails(new PlaylistDetails(0, "full", "Full"));
        repo.insertPlaylistDetails(new PlaylistDetails(0, "empty", "Empty"));
        repo.addVideoToPlaylist(new PlaylistVideo(0, "full", "vidLSK00001"));
        BaseActivity activity = start();
        tab(activity, R.id.navigation_playlists);
        RecyclerView list = activity.getPlaylistFragment().getView().findViewById(R.id.rv_playlists);
        assertEquals(asList("Full", "Empty"), titles(list));

        // A row bound to Full is bound to Empty before Full's thumbnail is in.
        PlaylistAdapter adapter = activity.getPlaylistFragment().getPlaylistAdapter();
        // A holder made outside the RecyclerView lets the test decide what is bound to it and
        // when.
        PlaylistViewHolder holder = adapter.onCreateViewHolder(list, 0);
        // Binding position 0 (Full) and then 1 (Empty) starts Full's thumbnail download before the
        // holder switches to Empty.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // The downloads run one after another on AsyncTask's serial executor.
        AtomicBoolean downloaded = new AtomicBoolean();
        // A serial executor runs tasks in the order they were queued, so when this marker runs,
        // the earlier thumbnail download has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded.set(true));
        TestServer.waitUntil(downloaded::get);
        // Idling runs the download's result on the main thread.
        idle();
        // Empty has no thumbnail, and Full's late result must not be set on the rebound holder.
        assertNull(holder.getImg().getDrawable());
    }

    /** The toolbar's add item on this tab, then the name typed in the dialog and Create. */
    private static InputDialog create(BaseActivity activity, String name) {
        // Clicking the toolbar's add item opens the input dialog.
        shadowOf(activity).clickMenuItem(R.id.action_add);
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input1)).setText(name);
        // The dialog is returned whether or not it closed, so the caller can check which happened.
        dialog.findViewById(R.id.positive_btn).performClick();
        return dialog;
    }

    private static String tracks(RecyclerView list, String playlist) {
        // Reads the track count text of the row with this title.
        return ((TextView) row(list, playlist).findViewById(R.id.tv_tracks)).getText().toString();
    }
}
