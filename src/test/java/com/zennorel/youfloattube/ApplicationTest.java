/*
 * Checks what MyApplication has built by the time a test runs. The component's Retrofit points at
 * TestServer.base, a notification channel exists with no sound, and a shared player has its custom
 * UI inside the player view. The test then loads a video and advances the paused main looper by
 * set amounts of time. It checks that the seek bar's max and progress follow playback, and that
 * ending a drag seeks the player.
 */
package com.zennorel.youfloattube;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** What MyApplication sets up at start. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends AppTest {
    @Test
    public void startBuildsComponentSilentChannelAndSharedPlayerWhoseSeekBarFollowsAndSeeks() throws Exception {
        // The component's network part is pointed at the server the setting names.
        assertEquals(TestServer.base, MyApplication.Companion.getComponent().providesRetrofitClient().baseUrl().toString());

        // The channel is looked up by its id. getNotificationChannel returns null for an unknown
        // id, and the next assertion catches that.
        NotificationChannel channel = RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannel("youFloatTube");
        assertNotNull(channel);
        assertNull(channel.getSound());

        View ui = MyApplication.Companion.getCustomPlayerUI();
        // The custom UI must be attached directly to the shared player view, not to some other
        // container.
        assertSame(MyApplication.Companion.getPlayerView(), ui.getParent());
        SeekBar seek = ui.findViewById(R.id.progressSeek);
        YouTubePlayer player = MyApplication.Companion.getInitializedYouTubePlayer();

        // The bar follows the video: its length (1:04:31) and each second played.
        player.loadVideo("vidLSK00005", 0f);
        // Polled, because the length arrives from the player only after loading: 1:04:31 is 3600 +
        // 240 + 31 = 3871 seconds.
        TestServer.waitUntil(() -> seek.getMax() == 3871);
        // The video starts at 0, so three seconds of idling gives a progress of 3, one step per
        // second played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, seek.getProgress());

        // A drag seeks the player, which goes on from there.
        seek.setProgress(1000);
        // setProgress alone does not seek. Calling the listener's onStopTrackingTouch acts as the
        // end of a drag, which reads the bar's 1000.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 1000 from the drag plus the two seconds idled gives 1002.
        assertEquals(1002, seek.getProgress());
    }
}
