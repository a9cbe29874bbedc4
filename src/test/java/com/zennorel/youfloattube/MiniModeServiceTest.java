/*
 * Exercises MiniModeService, the floating player, with overlay permission granted unless a test
 * turns it off. Each test builds a start intent with session() and starts the service through a
 * ServiceController kept in a field so tearDown can destroy it. It then inspects the views added
 * to the WindowManager shadow, the posted notification and the service's own fields. Intents the
 * service sends to itself, from notification buttons or its screen receiver, only sit in
 * Robolectric's started-service queue. deliverStarted therefore takes the next one and feeds it
 * back through startCommand, and drainStartedServices empties the queue first so that the intent
 * taken is the right one.
 */
package com.zennorel.youfloattube;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennorel.youfloattube.database.VideoDetails;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating player MiniModeService and its up next list. */
@RunWith(RobolectricTestRunner.class)
public class MiniModeServiceTest extends AppTest {
    /**
     * notification() looks up this id in the NotificationManager shadow, so it must equal the id
     * the service posts under, or every lookup is null and waitForNotification times out.
     */
    static final int NOTIFICATION_ID = 176343596;

    private Application app;
    /**
     * Kept so that tearDown destroys the service even after a failed assertion. A test that
     * destroys it itself sets this to null.
     */
    private ServiceController<MiniModeService> controller;
    private MiniModeService service;
    /**
     * Pre-incremented before each startCommand, so the first start gets id 1 and every later
     * delivery a higher id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Default for every test; withoutOverlayPermissionItStopsAndAddsNoWindow turns it off
        // before starting.
        ShadowSettings.setCanDrawOverlays(true);
        // The key the remote config gives at launch; no own key.
        Global.authKey = "stand-in-data-api-key";
    }

    @After
    public void tearDown() {
        // Null when no test started a service, or when the test already destroyed it.
        if (controller != null) controller.destroy();
    }

    /** Three catalog videos of one channel, as the search list holds them. */
    static ArrayList<Video> catalogList() {
        // Lengths are strings of seconds; 227 comes back later as the progress bar's maximum, and
        // 252 and 209 show up in the up next list and the library.
        return new ArrayList<>(Arrays.asList(
                catalogVideo("vidLSK00001", "Aurora Drive - Lumen Skies (Official Video)", "227"),
                catalogVideo("vidLSK00002", "Glass Satellites - Lumen Skies (Official Audio)", "252"),
                catalogVideo("vidLSK00003", "Midnight Arcade - Lumen Skies (Official Lyric Video)", "209")));
    }

    private static Video catalogVideo(String id, String title, String seconds) {
        // The thumbnail URL points at TestServer, so Picasso loads from the local server, and the
        // notification waits for that load.
        return new Video(id, title, TestServer.base + "vi/" + id + "/hqdefault.png", seconds, "Lumen Skies");
    }

    /** The intent SearchFragment.onItemClick starts the service with. */
    static Intent session(Context context, Video video, ArrayList<Video> list) {
        // The list goes in as an ArrayList so that the extra is Serializable.
        Intent intent = new Intent(context, MiniModeService.class);
        intent.putExtra("id", video.getId());
        intent.putExtra("playlist", list);
        intent.putExtra("video", video);
        intent.putExtra("playingFrom", "Youtube Search");
        return intent;
    }

    private MiniModeService start(Intent intent) {
        // Flags are 0 and the id is fresh. Idling afterwards runs the work posted during onCreate
        // and onStartCommand before any assertion.
        controller = Robolectric.buildService(MiniModeService.class, intent).create().startCommand(0, ++startId);
        service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Delivers an intent that something started (a PendingIntent, the receiver) to the service. */
    private void deliverStarted(String action) {
        // getNextStartedService removes the head of the queue, so an older queued intent would
        // come out first; callers drain beforehand.
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull("nothing started the service", sent);
        assertEquals(action, sent.getAction());
        // withIntent swaps the controller's intent so that onStartCommand sees this action.
        controller.withIntent(sent).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drainStartedServices() {
        // The empty body is enough, because each call removes one intent and the loop stops at
        // null.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /**
     * Waits for the notification: the service posts it once Picasso has the thumbnail, which its
     * dispatcher thread hands over after 200 ms of looper time.
     */
    static void waitForNotification(Callable<Boolean> condition) throws Exception {
        // Looper time only moves when the test idles it, so each poll advances 200 ms and lets
        // Picasso's handoff run before the condition is checked.
        TestServer.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    static Notification notification(Context context) {
        // Null while nothing is posted under NOTIFICATION_ID.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
    }

    static String notificationTitle(Context context) {
        Notification n = notification(context);
        // The null check keeps polling callers working before the first post.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Taps a button of the notification's own view; its PendingIntent goes to the service. */
    private void tapNotification(int viewId, String action) throws Exception {
        // Drained first so that deliverStarted takes the intent this tap sends, not one left from
        // earlier.
        drainStartedServices();
        // apply inflates the RemoteViews into real views with their PendingIntent click handlers,
        // so performClick sends what a user's tap would.
        View content = notification(app).bigContentView.apply(app, new FrameLayout(app));
        content.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarted(action);
    }

    private static List<View> windows(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The list holds the views added through addView and not yet removed, in the order they
        // were added, so index 2 is the third window.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private String playingId() {
        // The id the player was last told to load.
        return service.tracker.getVideoId();
    }

    /** The display's frames, which run the panel's slide. */
    private static void frames(SlidingUpPanelLayout panel) {
        // 100 frames of 16 ms give 1.6 s of looper time. Each computeScroll steps the panel's
        // settle animation, as drawing would on a device.
        for (int i = 0; i < 100; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void sessionShowsOverlayAndNotificationAndGoesToTheNextAtTheEnd() throws Exception {
        ArrayList<Video> list = catalogList();
        start(session(app, list.get(0), list));

        // Full player, battery saver, then the mini player on top holding the shared player.
        List<View> windows = windows(app);
        // Three windows: the full player, then the battery saver, then the mini player.
        assertEquals(3, windows.size());
        View mini = windows.get(2);
        // assertSame shows that the one shared player view is attached inside the mini window.
        assertSame(mini.findViewById(R.id.miniPlayerView), MyApplication.Companion.getPlayerView().getParent());
        assertEquals("vidLSK00001", playingId());
        waitForNotification(() -> list.get(0).getTitle().equals(notificationTitle(app)));
        assertEquals("Lumen Skies", String.valueOf(notification(app).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(service.isPlaying);

        // The stand-in player learns the length (227 s), ticks and reports ENDED: the next item plays.
        SeekBar progress = MyApplication.Companion.getCustomPlayerUI().findViewById(R.id.progressSeek);
        // A maximum of 227 matches the first video's length, so the player has loaded it.
        TestServer.waitUntil(() -> progress.getMax() == 227);
        // At 225 of 227 s, idling 3 s runs past the end; ENDED then moves the session from index 0
        // to index 1.
        MyApplication.Companion.getInitializedYouTubePlayer().seekTo(225);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("vidLSK00002", playingId());
        assertEquals("vidLSK00002", service.video.getId());
        waitForNotification(() -> list.get(1).getTitle().equals(notificationTitle(app)));
    }

    @Test
    public void notificationActionsFollowTheListAndTheModes() throws Exception {
        ArrayList<Video> list = catalogList();
        start(session(app, list.get(0), list));
        // tapNotification inflates the notification's bigContentView, so the notification must
        // exist first.
        waitForNotification(() -> notification(app) != null);

        // prev on the first item and next on the last stay where they are.
        tapNotification(R.id.iv_prev, "prev");
        // prev at index 0 leaves the first video in place.
        assertEquals("vidLSK00001", playingId());
        tapNotification(R.id.iv_next, "next");
        tapNotification(R.id.iv_next, "next");
        // Two taps of next go from index 0 to index 1 and then to index 2.
        assertEquals("vidLSK00003", playingId());
        tapNotification(R.id.iv_next, "next");
        // A third next at the last index keeps the third video.
        assertEquals("vidLSK00003", service.video.getId());
        // Waiting for the third title confirms that the notification was reposted before the next
        // tap.
        waitForNotification(() -> list.get(2).getTitle().equals(notificationTitle(app)));
        tapNotification(R.id.iv_prev, "prev");
        assertEquals("vidLSK00002", playingId());

        // play pauses a playing video and plays a paused one.
        tapNotification(R.id.iv_play, "play");
        // The first play tap pauses, and the second resumes.
        assertFalse(service.isPlaying);
        tapNotification(R.id.iv_play, "play");
        assertTrue(service.isPlaying);

        // Locked from the mini player: the actions only say so.
        View lock = windows(app).get(2).findViewById(R.id.iv_lock);
        // The first click locks the mini player, and the click at 319 unlocks it.
        lock.performClick();
        tapNotification(R.id.iv_next, "next");
        tapNotification(R.id.iv_play, "play");
        // Neither next nor play changed anything while locked; only the toast shows they were
        // received.
        assertEquals("vidLSK00002", playingId());
        assertTrue(service.isPlaying);
        assertEquals("Press lock icon to unlock player", ShadowToast.getTextOfLatestToast());
        lock.performClick();
        tapNotification(R.id.iv_play, "play");
        assertFalse(service.isPlaying);

        // repeat: next plays the same video again from the start.
        tapNotification(R.id.iv_repeat, "repeat");
        assertTrue(service.repeat);
        // Seeking to 30 s first lets the zero check below show that repeat restarted the video
        // rather than leaving it in place.
        MyApplication.Companion.getInitializedYouTubePlayer().seekTo(30);
        tapNotification(R.id.iv_next, "next");
        assertEquals("vidLSK00002", playingId());
        assertEquals(0f, service.tracker.getCurrentSecond(), 0f);

        // shuffle turns repeat off; next picks an item of the list.
        tapNotification(R.id.iv_shuffle, "shuffle");
        assertTrue(service.shuffle);
        assertFalse(service.repeat);
        tapNotification(R.id.iv_next, "next");
        // A shuffled next can land on any of the three, including the current one, so only
        // membership is checked.
        assertTrue(Arrays.asList("vidLSK00001", "vidLSK00002", "vidLSK00003").contains(playingId()));
        // A second tap switches shuffle off again.
        tapNotification(R.id.iv_shuffle, "shuffle");
        assertFalse(service.shuffle);

        // The notification's close button stops the service, which takes its windows away.
        tapNotification(R.id.iv_stop, "sar");
        // isStoppedBySelf only records the stop request. Destroying the controller runs onDestroy,
        // after which no windows may remain.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Null so that tearDown does not destroy the service a second time.
        controller = null;
        assertTrue(windows(app).isEmpty());
    }

    @Test
    public void screenOffPausesAndScreenOnResumes() throws Exception {
        ArrayList<Video> list = catalogList();
        start(session(app, list.get(0), list));
        assertTrue(service.isPlaying);

        drainStartedServices();
        // The broadcast reaches the service's receiver, which queues a "screenLock" start that
        // deliverStarted then feeds back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarted("screenLock");
        assertFalse(service.isPlaying);
        waitForNotification(() -> notification(app) != null && "use powersaver mode(battery icon) from floating player".equals(
                String.valueOf(notification(app).extras.getCharSequence(Notification.EXTRA_TEXT))));
        // Over the lock screen a play is taken back at once.
        MyApplication.Companion.getInitializedYouTubePlayer().play();
        // play() called straight on the player is undone at once while the screen is locked.
        assertFalse(service.isPlaying);

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarted("screenOn");
        assertTrue(service.isPlaying);
        waitForNotification(() -> "Lumen Skies".equals(
                String.valueOf(notification(app).extras.getCharSequence(Notification.EXTRA_TEXT))));

        // SCREEN_ON also leads to "screenOn", and a second resume leaves the video playing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        deliverStarted("screenOn");
        assertTrue(service.isPlaying);
    }

    @Test
    public void transparentActivityStaysWhileTheFullPanelIsExpanded() throws Exception {
        ArrayList<Video> list = catalogList();
        start(session(app, list.get(0), list));
        View mini = windows(app).get(2);
        // The cast relies on mfullPlayerView being the sliding panel.
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) service.mfullPlayerView;

        // Full screen: the panel slides up in the full player window with the shared player, and
        // TransparentActivity opens.
        mini.findViewById(R.id.iv_fullscreen).performClick();
        // The frames let the expand animation settle before the panel's state is read.
        frames(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(panel.findViewById(R.id.fullPlayerView), MyApplication.Companion.getPlayerView().getParent());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // The activity queue is separate from the service queue, so earlier service intents do not
        // get in the way.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), opened.getComponent().getClassName());
        // Its back collapses the panel, which closes it and hands the player back to the mini window.
        ActivityController<TransparentActivity> transparent = Robolectric.buildActivity(TransparentActivity.class, opened).setup();
        transparent.get().onBackPressed();
        // Back does not finish at once: it only starts the collapse, and the activity finishes
        // once the panel reaches COLLAPSED.
        assertFalse(transparent.get().isFinishing());
        frames(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertTrue(transparent.get().isFinishing());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertSame(mini.findViewById(R.id.miniPlayerView), MyApplication.Companion.getPlayerView().getParent());
        transparent.destroy();
    }

    @Test
    public void withoutOverlayPermissionItStopsAndAddsNoWindow() {
        // Set before starting, which overrides the default from setUp.
        ShadowSettings.setCanDrawOverlays(false);
        ArrayList<Video> list = catalogList();
        start(session(app, list.get(0), list));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows(app).isEmpty());
    }

    public static class AddedEvents {
        final List<VideoDetails> received = new ArrayList<>();

        @Subscribe
        public void onAdded(VideoDetails videoDetails) {
            received.add(videoDetails);
        }
    }

    @Test
    public void upNextFillsWithDurationsAndPlaysOrAddsATrack() throws Exception {
        ArrayList<Video> list = catalogList();
        // The service is only created here, so the adapter can be watched before startCommand
        // fills it; an insertion made during start would otherwise be missed.
        controller = Robolectric.buildService(MiniModeService.class, session(app, list.get(0), list)).create();
        service = controller.get();
        List<String> inserted = BaseActivityTest.inserts(service.getRvUpnext().getAdapter());
        controller.startCommand(0, ++startId);
        // Related videos of vidLSK00001 from the stand-in server: its channel's others first.
        TestServer.waitUntil(() -> service.getUpNext().size() > 3 && !service.getUpNext().get(3).getDuration().isEmpty());
        // A single recorded insertion from position 0 covering the whole size means the list is
        // inserted in one step, not row by row.
        assertEquals(Arrays.asList("0+" + service.getUpNext().size()), inserted);
        RecyclerView upNext = service.mfullPlayerView.findViewById(R.id.rv_upnext);
        assertSame(service.getRvUpnext(), upNext);
        layout(upNext);
        View first = upNext.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Glass Satellites - Lumen Skies (Official Audio)", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // 252 seconds shows as 04:12, since 4 × 60 + 12 = 252.
        assertEquals("04:12", ((TextView) first.findViewById(R.id.tv_duration)).getText().toString());
        View concert = upNext.findViewHolderForAdapterPosition(3).itemView;
        // 01:04:31 is 3871 seconds; lengths of an hour or more get an hours field.
        assertEquals("01:04:31", ((TextView) concert.findViewById(R.id.tv_duration)).getText().toString());

        // A tap plays that track in the session and marks it.
        first.findViewById(R.id.cl_wrapper).performClick();
        assertEquals("vidLSK00002", playingId());
        assertEquals("vidLSK00002", service.video.getId());
        waitForNotification(() -> "Glass Satellites - Lumen Skies (Official Audio)".equals(notificationTitle(app)));
        // Laying out again rebinds the holders, so the playing marker reflects the tap.
        layout(upNext);
        assertEquals(View.VISIBLE, upNext.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_playing).getVisibility());
        assertEquals(View.GONE, upNext.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_playing).getVisibility());

        // Its add icon stores it in the library and tells the screens a second later.
        AddedEvents events = new AddedEvents();
        EventBus.getDefault().register(events);
        try {
            // Row 1 holds vidLSK00003, because row 0 is vidLSK00002.
            upNext.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_add).performClick();
            VideoDetails stored = null;
            // The repository's order is not checked, so the list is scanned for the id.
            for (VideoDetails details : service.getRepository().getVideoList()) {
                if (details.getId().equals("vidLSK00003")) stored = details;
            }
            assertNotNull(stored);
            // The raw seconds string is stored, not the 03:29 text shown in the row.
            assertEquals("209", stored.getDuration());
            assertTrue(events.received.isEmpty());
            // The event is posted on a delay, so nothing arrives until 1000 ms of looper time
            // pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals("vidLSK00003", events.received.get(0).getId());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the subscriber on the
            // default bus for later tests.
            EventBus.getDefault().unregister(events);
        }
    }

    private static void layout(RecyclerView view) {
        // The 4000 height is tall enough to give position 3 a holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
