/*
 * Drives MainActivity through one session in Robolectric: it waits for the trending list to load,
 * runs a search from the search bar, adds a row to the library, taps a row to show the player, and
 * presses back. title() lays out the RecyclerView so that view holders exist before a row's title
 * is read. TestServer.waitUntil polls the adapter's count until it shows that a response has
 * arrived. Back is checked twice: after a tap it must start MiniModeService with the tapped video
 * and the whole result list, and on a fresh activity it must start nothing.
 */
package com.zennorel.youfloattube;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity: the trending list and a search through Volley, add to the library, the
 * data-bound player on a tap, back hands the video and the list to the floating player.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    private static String title(RecyclerView list, int position) {
        // Without a measure and layout pass the list has no attached holders, so
        // findViewHolderForAdapterPosition returns null. The fixed 1920 height limits which
        // positions get holders, so position has to fall within that first screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((ViewHolder) list.findViewHolderForAdapterPosition(position)).getTitle().getText().toString();
    }

    @Test
    public void trendingSearchTapAndBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_search1);
        // A count of 25 is how the test knows the trending response has been bound, without
        // sleeping for a fixed time.
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("Aurora Drive - Lumen Skies (Official Video)", title(list, 0));

        MoreFragmentTest.submit(activity.findViewById(R.id.search_view1), "Mira Okafor");
        // The count changing to 5 shows that the search results replaced the trending rows.
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Kingfisher - Mira Okafor (Official Audio)", title(list, 1));
        assertEquals(View.GONE, activity.mBinding.ytPlayer.getVisibility());

        // Add puts the row's video in the library, as the Search tab's does.
        ((ViewHolder) list.findViewHolderForAdapterPosition(0)).getAdd().performClick();
        assertEquals("Added to library successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("vidMOK00001", LibraryFragmentTest.repo().getVideoList().get(0).getId());

        ((ViewHolder) list.findViewHolderForAdapterPosition(1)).getWrapper().performClick();
        // Idling runs the work the click posted to the main looper before the player's visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.mBinding.ytPlayer.getVisibility());

        activity.onBackPressed();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiniModeService.class.getName(), service.getComponent().getClassName());
        Video video = (Video) service.getSerializableExtra("video");
        assertEquals("vidMOK00002", video.getId());
        ArrayList<?> playlist = (ArrayList<?>) service.getSerializableExtra("playlist");
        // The 5 matches the search count: the whole result list goes to the service, not only the
        // tapped row.
        assertEquals(5, playlist.size());
        assertTrue(activity.isFinishing());

        // Back before any tap has nothing to hand over: it just leaves.
        MainActivity untouched = Robolectric.buildActivity(MainActivity.class).setup().get();
        untouched.onBackPressed();
        // The intent from the first activity was already taken off the queue by
        // getNextStartedService, so null here means this back press started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(untouched.isFinishing());
    }
}
