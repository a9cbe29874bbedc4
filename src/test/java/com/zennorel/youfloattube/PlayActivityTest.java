/*
 * Robolectric tests of PlayActivity, the full-screen player opened from MiniModeService's
 * notification. The first test starts the service with a session and takes the intent out of the
 * notification. It opens the activity with that intent and checks that the shared player view
 * moves into it at the same second, that volume keys step the seek bar and the tracker, and that
 * back hands the video, second and list to the service. The second test covers back without
 * overlay permission: it asks once per activity, shows a toast when refused, and hands playback
 * over when granted. Both tests read the application's queue of started services in order.
 */
package com.zennorel.youfloattube;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen PlayActivity that the floating player's notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest extends AppTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application object is where Robolectric queues every started service; shadowOf(app)
        // reads them back one by one.
        app = RuntimeEnvironment.getApplication();
        // Global.authKey is a static field, so each test sets it before it runs.
        Global.authKey = "stand-in-data-api-key";
    }

    /**
     * Pops each queued service intent until none is left, so the next getNextStartedService sees
     * only starts made after this call; the loop body is empty because the pop happens in the
     * condition.
     */
    private void drainStartedServices() {
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    @Test
    public void notificationIntentContinuesTheVideoAndBackHandsItToTheFloatingPlayer() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ArrayList<Video> list = MiniModeServiceTest.catalogList();
        Video video = list.get(1);
        // The floating player plays the second item from 42 s, as PlayActivity's back hands it over.
        Intent session = MiniModeServiceTest.session(app, video, list).putExtra("seekTo", 42f);
        // startCommand with startId 1 hands the session intent to the service, as a first start
        // from the system would.
        ServiceController<MiniModeService> service = Robolectric.buildService(MiniModeService.class, session).create().startCommand(0, 1);
        // The finally block destroys the service even when an assertion fails, so it cannot carry
        // into the next test.
        try {
            // The notification shows this video's title only once the service has taken the
            // session, so this wait is needed before reading its content intent.
            MiniModeServiceTest.waitForNotification(() -> video.getTitle().equals(MiniModeServiceTest.notificationTitle(app)));
            // getSavedIntent reads the intent held by the notification's PendingIntent without
            // sending it.
            Intent open = shadowOf(MiniModeServiceTest.notification(app).contentIntent).getSavedIntent();
            assertEquals(PlayActivity.class.getName(), open.getComponent().getClassName());
            // Service starts queued while the service set itself up are dropped, so the read below
            // returns the one PlayActivity made.
            drainStartedServices();

            // setup() takes the activity through create, start, postCreate, resume and visible.
            PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, open).setup().get();
            // The shared player now sits in the activity and goes on at 42 s; the floating one stops.
            assertSame(activity.findViewById(R.id.fullPlayerView), MyApplication.Companion.getPlayerView().getParent());
            // The tracker reports the video and second the activity took over from the floating
            // player.
            assertEquals(video.getId(), activity.getTracker().getVideoId());
            assertEquals(42f, activity.getTracker().getCurrentSecond(), 0f);
            // The first service start after the activity opens carries the action "sar".
            assertEquals("sar", shadowOf(app).getNextStartedService().getAction());

            // The player keeps the video's shape, so the seek bar and the buttons stay on screen.
            View player = MyApplication.Companion.getPlayerView();
            // Integer arithmetic: a 360 px wide player must be 360 * 9 / 16 = 3240 / 16 = 202 px
            // tall, with the fraction dropped.
            assertEquals(player.getWidth() * 9 / 16, player.getHeight());
            View play = activity.findViewById(R.id.iv_play);
            int[] at = new int[2];
            play.getLocationInWindow(at);
            // The play button's bottom edge, in window coordinates, must not pass the decor view's
            // height.
            assertTrue(at[1] + play.getHeight() <= activity.getWindow().getDecorView().getHeight());

            // Volume keys step the seek bar, and the video with it.
            SeekBar seekBar = activity.findViewById(R.id.seekBar);
            // Progress counts whole seconds, so the 42 s seek shows as 42.
            assertEquals(42, seekBar.getProgress());
            // dispatchKeyEvent returns true when the key is handled; one volume-up adds a second,
            // 42 to 43, and two volume-downs then give 41.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            assertEquals(43, seekBar.getProgress());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(41, seekBar.getProgress());
            // The tracker moves with the seek bar, so the video is now at 41 s.
            assertEquals(41f, activity.getTracker().getCurrentSecond(), 0f);

            // Back: the floating player gets the video, the second and the list.
            activity.onBackPressed();
            // The "sar" start was already read above, so the next queued start is the handover
            // made by back.
            Intent back = shadowOf(app).getNextStartedService();
            assertEquals(MiniModeService.class.getName(), back.getComponent().getClassName());
            assertEquals(video, back.getSerializableExtra("video"));
            // The default of -1 makes a missing extra fail instead of passing by chance.
            assertEquals(41f, back.getFloatExtra("seekTo", -1), 0f);
            assertEquals(list, back.getSerializableExtra("playlist"));
            assertTrue(activity.isFinishing());
        } finally {
            service.destroy();
        }
    }

    /** The intent the notification carries (MiniModeServiceBase.showNotification). */
    private Intent notificationIntent(Video video, ArrayList<Video> list) {
        // Seven seconds is chosen so the handover can be checked for the same second later.
        return new Intent(app, PlayActivity.class)
                .putExtra("seekTo", 7f)
                .putExtra("playlist", list)
                .putExtra("video", video)
                .putExtra("repeat", false)
                .putExtra("shuffle", false);
    }

    @Test
    public void backWithoutOverlayPermissionAsksOnce() throws Exception {
        // Overlay permission is refused from the start, so opening the activity must start no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        ArrayList<Video> list = MiniModeServiceTest.catalogList();
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, notificationIntent(list.get(0), list)).setup().get();
        assertNull(shadowOf(app).getNextStartedService());

        // Back opens the overlay setting; still denied, it says why, and the next back just leaves.
        activity.onBackPressed();
        // Back asks through startActivityForResult for the overlay setting of this package.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + app.getPackageName(), ask.intent.getDataString());
        assertFalse(activity.isFinishing());
        // The setting comes back cancelled while permission is still refused, which gives the
        // toast below.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Overlay permission is necessary for playing video floating mode", ShadowToast.getTextOfLatestToast());
        // A second back asks no more and finishes without starting the service.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());

        // Granted in the setting: playback goes to the floating player.
        PlayActivity second = Robolectric.buildActivity(PlayActivity.class, notificationIntent(list.get(2), list)).setup().get();
        second.onBackPressed();
        ask = shadowOf(second).getNextStartedActivityForResult();
        // Permission is granted before the result arrives, so the activity's check on that result
        // sees it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(second).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Running the main looper lets work posted from the result handler start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(list.get(2), handed.getSerializableExtra("video"));
        // The second comes from notificationIntent's seekTo of 7.
        assertEquals(7f, handed.getFloatExtra("seekTo", -1), 0f);
        assertEquals(list, handed.getSerializableExtra("playlist"));
        assertTrue(second.isFinishing());
    }
}
