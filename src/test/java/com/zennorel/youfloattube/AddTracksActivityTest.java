/*
 * Robolectric tests of AddTracksActivity against a repository seeded by library() with three songs
 * and the empty playlist "p". Each check starts the activity through open(), ticks rows, then adds
 * the ticked songs either from the menu or by confirming the back dialog. songsIn() reads back
 * what the playlist holds. The repository, row, title and dialog helpers are shared from
 * LibraryFragmentTest.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennorel.youfloattube.database.PlaylistDetails;
import com.zennorel.youfloattube.database.PlaylistVideo;
import com.zennorel.youfloattube.database.VideoDetails;
import com.zennorel.youfloattube.dependencyinjection.MyRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

import static com.zennorel.youfloattube.LibraryFragmentTest.answer;
import static com.zennorel.youfloattube.LibraryFragmentTest.repo;
import static com.zennorel.youfloattube.LibraryFragmentTest.row;
import static com.zennorel.youfloattube.LibraryFragmentTest.song;
import static com.zennorel.youfloattube.LibraryFragmentTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add Tracks, started with the extras SongslistFragment gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddTracksActivityTest extends AppTest {
    @Test
    public void listsSongsNotInThePlaylistAndTheMenuAddsTheTicked() {
        MyRepository repo = library();
        // Without the playlist id it only closes.
        assertTrue(Robolectric.buildActivity(AddTracksActivity.class).setup().get().isFinishing());
        // With song "a" already in "p", only the other two songs are listed.
        repo.addVideoToPlaylist(new PlaylistVideo(0, "p", "a"));
        AddTracksActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        assertEquals(asList("Banana Boat", "Cherry Lane"), titles(list));
        // Row 1 is Cherry Lane, so the menu item adds song "c" next to the "a" already there.
        row(list, 1).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_add_to_playlist);
        assertEquals(new HashSet<>(asList("a", "c")), songsIn(repo));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksOnlyWhenSongsAreTickedAndAddsThem() {
        MyRepository repo = library();
        AddTracksActivity activity = open();
        // Nothing is ticked, so back finishes at once without a dialog.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());

        activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_songs);
        // The playlist is empty here, so all three songs are listed, and rows 0 and 2 turn out to
        // be songs "a" and "c".
        row(list, 0).performClick();
        row(list, 2).performClick();
        activity.onBackPressed();
        // Confirming the back dialog adds the ticked songs before the screen finishes.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new HashSet<>(asList("a", "c")), songsIn(repo));
        assertTrue(activity.isFinishing());

        // Only Banana Boat is left to add; once it is in, there is nothing left.
        activity = open();
        list = activity.findViewById(R.id.rv_songs);
        assertEquals(asList("Banana Boat"), titles(list));
        row(list, 0).performClick();
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        // With every song now in the playlist, a fresh screen has nothing to list and shows the
        // empty text.
        assertEquals(View.VISIBLE, open().findViewById(R.id.tv_empty).getVisibility());
    }

    /**
     * Songs are inserted out of title order, so the listed order checked above comes from the
     * activity rather than from insertion order.
     */
    private static MyRepository library() {
        MyRepository repo = repo();
        song(repo, "c", "Cherry Lane");
        song(repo, "a", "Apple Tree");
        song(repo, "b", "Banana Boat");
        repo.insertPlaylistDetails(new PlaylistDetails(0, "p", "Road Trip"));
        return repo;
    }

    /** As SongslistFragment starts it for the playlist "p". */
    private static AddTracksActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTracksActivity.class);
        intent.putExtra("playlistId", "p");
        return Robolectric.buildActivity(AddTracksActivity.class, intent).setup().get();
    }

    /**
     * Returns a set, so the comparisons ignore the order in which the playlist returns its songs.
     */
    private static HashSet<String> songsIn(MyRepository repo) {
        HashSet<String> ids = new HashSet<>();
        for (VideoDetails each : repo.getPlaylistSongs("p")) ids.add(each.getId());
        return ids;
    }
}
