/*
 * Runs SearchFragment inside BaseActivity against TestServer, using BaseActivityTest helpers that
 * start the activity, submit queries, record request URLs and log adapter inserts as
 * "start+count". The tests cover paging when the list is flung at the bottom, a newer query
 * replacing one still loading, a details answer that leaves a video out, ISO 8601 duration
 * parsing, the quota message and which key a request carries, tapping a result with and without
 * overlay permission, and adding a result to the library.
 */
package com.zennorel.youfloattube;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennorel.youfloattube.database.RecentlyPlayed;
import com.zennorel.youfloattube.database.VideoDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static com.zennorel.youfloattube.BaseActivityTest.inserts;
import static com.zennorel.youfloattube.BaseActivityTest.listed;
import static com.zennorel.youfloattube.BaseActivityTest.row;
import static com.zennorel.youfloattube.BaseActivityTest.start;
import static com.zennorel.youfloattube.BaseActivityTest.submit;
import static com.zennorel.youfloattube.BaseActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Search tab's search against the server, and its items. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends AppTest {
    @After
    public void destroy() {
        // Runs after every test, failed ones included, so what start() set up does not carry into
        // the next test.
        BaseActivityTest.destroyStarted();
    }

    /**
     * Keeps request order, with null where a request has no key parameter.
     */
    private static List<String> keys(List<HttpUrl> requests) {
        List<String> keys = new ArrayList<>();
        for (HttpUrl url : requests) keys.add(url.queryParameter("key"));
        return keys;
    }

    @Test
    public void queryListsResultsWithDurationsAndPagesAtTheBottom() throws Exception {
        BaseActivity a = start(null);
        SearchFragment search = a.getSearchFragment();
        RecyclerView list = a.findViewById(R.id.rv_search);
        List<String> inserted = inserts(list.getAdapter());
        // Recording starts here, so only this test's requests are counted.
        List<HttpUrl> requests = BaseActivityTest.recordRequests(search);
        // "e" is in all 40 catalog videos: a page of 25, then the last 15.
        submit(a, "e");
        // The first page holds 25 of the 40 matches.
        TestServer.waitUntil(() -> listed(search, 25));
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Aurora Drive - Lumen Skies (Official Video)", text(row(list, 0), R.id.tv_title));
        // Durations show as minutes and seconds, as in 227 s = 3 * 60 + 47 = "03:47"; the fifth
        // row is over an hour, 3871 s = "01:04:31".
        assertEquals("03:47", text(row(list, 0), R.id.tv_duration));
        assertEquals("01:04:31", text(row(list, 4), R.id.tv_duration));

        // A fling short of the bottom loads nothing; one at the bottom loads the next page.
        View bottomProgress = a.findViewById(R.id.pb_bottom);
        // The list is not at its bottom, so the fling loads nothing and the bottom progress stays
        // hidden.
        list.fling(0, 8000);
        assertEquals(View.GONE, bottomProgress.getVisibility());
        // After scrolling to the last row, 100 ms on the main looper lets the scroll settle before
        // the fling.
        list.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.fling(0, 8000);
        // Flung at the bottom again before that page is in: it is asked for once.
        list.stopScroll();
        list.fling(0, 8000);
        TestServer.waitUntil(() -> listed(search, 40));
        assertEquals(1, requests.stream().filter(url -> "p25".equals(url.queryParameter("pageToken"))).count());
        assertEquals(40, list.getAdapter().getItemCount());
        assertEquals("vidTDB00001", search.getTitles().get(25).getId());
        assertEquals("01:12:45", text(row(list, 25), R.id.tv_duration));
        // Each page is inserted as its own range after the rows already shown, not as a reload of
        // the whole list.
        assertEquals(Arrays.asList("0+25", "25+15"), inserted);

        // The last page asks for no more.
        TestServer.waitUntil(() -> bottomProgress.getVisibility() == View.GONE);
        list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After page two no next page is offered, so a fling at the end shows no progress.
        list.fling(0, 8000);
        assertEquals(View.GONE, bottomProgress.getVisibility());
    }

    @Test
    public void aNewSearchReplacesOneStillLoading() throws Exception {
        BaseActivity a = start(null);
        SearchFragment search = a.getSearchFragment();
        submit(a, "avengers");
        // "piano" is submitted before the "avengers" answer arrives.
        submit(a, "piano");
        // Both answers are in before the screen takes any.
        Thread.sleep(500);
        TestServer.waitUntil(() -> search.getTitles().size() >= 4);
        // Exactly four rows, all from the piano query, so the earlier answer was not added on top.
        assertTrue(listed(search, 4));
        for (Video video : search.getTitles()) assertEquals("Quiet Keys Piano", video.getChannelName());
    }

    @Test
    public void detailsLeavingAVideoOutFillTheOthers() throws Exception {
        BaseActivity a = start(null);
        SearchFragment search = a.getSearchFragment();
        // The details leave the first video out, as for a removed or private one.
        Retrofit retrofit = search.getRetrofit();
        search.setRetrofit(retrofit.newBuilder().client(((OkHttpClient) retrofit.callFactory()).newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            String ids = url.queryParameter("id");
            // Drops the id list up to its first comma, as in "a,b" becoming "b"; a request with no
            // id parameter is unchanged, and an id with no comma stays whole because indexOf gives
            // -1 and the substring starts at 0.
            if (ids != null) url = url.newBuilder().setQueryParameter("id", ids.substring(ids.indexOf(',') + 1)).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build()).build());
        List<String> inserted = inserts(((RecyclerView) a.findViewById(R.id.rv_search)).getAdapter());
        submit(a, "avengers");
        TestServer.waitUntil(() -> search.getTitles().size() == 2);
        // Both results go in as one insert of two rows.
        assertEquals(Arrays.asList("0+2"), inserted);
        assertEquals("vidQKP00003", search.getTitles().get(0).getId());
        // The left-out video keeps its place with an empty duration, while the other is filled
        // from its details (375 s).
        assertEquals("", search.getTitles().get(0).getDuration());
        assertEquals("375", search.getTitles().get(1).getDuration());
    }

    @Test
    public void durationsCountEachUnitAsWhatItIs() {
        SearchFragment search = new SearchFragment();
        // Each unit counts as what it is: PT1H2M3S = 3600 + 2 * 60 + 3 = 3723; "PT" with no units
        // and the day form "P1D" both give "".
        assertEquals("59", search.durationToSeconds("PT59S"));
        assertEquals("300", search.durationToSeconds("PT5M"));
        assertEquals("3600", search.durationToSeconds("PT1H"));
        assertEquals("3605", search.durationToSeconds("PT1H5S"));
        assertEquals("3723", search.durationToSeconds("PT1H2M3S"));
        assertEquals("", search.durationToSeconds("PT"));
        assertEquals("", search.durationToSeconds("P1D"));
    }

    @Test
    public void refusedKeyShowsQuotaMessageRetryAndOwnKeyWins() throws Exception {
        BaseActivity a = start(null);
        SearchFragment search = a.getSearchFragment();
        List<HttpUrl> requests = BaseActivityTest.recordRequests(search);
        TextView message = a.findViewById(R.id.tv_connectivity);
        Global.authKey = "";
        search.searchByQuery("avengers");
        // A refused search shows the quota text with its icon, hides the top progress bar and
        // lists nothing.
        TestServer.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Seems like the quota of current Youtube API key is finished, Please update the Youtube API key from More section to use search feature seamlessly.",
                message.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_connectivity).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pb_top).getVisibility());
        assertEquals(0, search.getTitles().size());

        // With both keys set, tapping the message retries, and each of the two requests carries
        // the own key.
        Global.authKey = "remote-key";
        Global.ownAuthKey = "own-key";
        requests.clear();
        message.performClick();
        TestServer.waitUntil(() -> listed(search, 2));
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(Arrays.asList("own-key", "own-key"), keys(requests));

        // Once the own key is cleared, both requests fall back to Global.authKey.
        Global.ownAuthKey = "";
        requests.clear();
        search.searchByQuery("avengers");
        // Waiting for both requests as well as the rows makes sure both keys were recorded before
        // they are checked.
        TestServer.waitUntil(() -> listed(search, 2) && requests.size() == 2);
        assertEquals(Arrays.asList("remote-key", "remote-key"), keys(requests));
    }

    @Test
    public void tapRecordsRecentlyPlayedAndStartsFloatingPlayerOrAsksPermission() throws Exception {
        BaseActivity a = start(null);
        SearchFragment search = a.getSearchFragment();
        RecyclerView list = a.findViewById(R.id.rv_search);

        ShadowSettings.setCanDrawOverlays(true);
        // Tapping a row records it as recently played and starts MiniModeService with the video
        // and the whole result list as the playlist.
        row(list, 2).itemView.performClick();
        List<RecentlyPlayed> played = search.getMyRepository().getRecentlyPlayed();
        assertEquals(1, played.size());
        assertEquals("vidLSK00003", played.get(0).getId());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MiniModeService.class.getName(), service.getComponent().getClassName());
        assertEquals(search.getTitles().get(2), service.getSerializableExtra("video"));
        assertEquals(search.getTitles(), service.getSerializableExtra("playlist"));

        ShadowSettings.setCanDrawOverlays(false);
        // Without overlay permission no service starts; a dialog asks instead.
        row(list, 3).itemView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitUntil(() -> true);
        // The dialog's positive button opens the overlay permission setting.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void addPutsTheVideoInTheLibraryWithToast() throws Exception {
        BaseActivity a = start(null);
        RecyclerView list = a.findViewById(R.id.rv_search);
        // The row's iv_add control saves the video to the library.
        row(list, 0).itemView.findViewById(R.id.iv_add).performClick();
        assertEquals("Added to library successfully", ShadowToast.getTextOfLatestToast());
        List<VideoDetails> library = a.getSearchFragment().getMyRepository().getVideoList();
        assertEquals(1, library.size());
        assertEquals("vidLSK00001", library.get(0).getId());
        // The duration is kept in seconds, so "03:47" is stored as "227".
        assertEquals("227", library.get(0).getDuration());
        // The Library tab's list follows a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView libraryList = a.findViewById(R.id.rv_library);
        assertEquals(1, libraryList.getAdapter().getItemCount());
    }
}
