/*
 * Checks PlayerReceiver against a running MiniModeService. A listener on the shared YouTube player
 * keeps its latest state, the service is started and plays one video, and the receiver is then
 * given intents with various playingFrom values. Only "activity" makes it start the service, and
 * the test feeds that intent back to the service by hand to see the player pause, since
 * Robolectric only records service starts.
 */
package com.zennorel.youfloattube;

import android.app.Application;
import android.content.Intent;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PlayerReceiver: playingFrom=activity pauses the floating player, nothing else does. */
@RunWith(RobolectricTestRunner.class)
public class PlayerReceiverTest extends AppTest {
    /**
     * Written by the player listener on each state change and read by the assertions.
     */
    private PlayerState state;

    @Test
    public void playingFromActivityPausesTheFloatingPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The listener goes on the static player before the service starts, so the change to
        // PLAYING is caught.
        MyApplication.initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onStateChange(PlayerState newState) {
                state = newState;
            }
        });
        ArrayList<Video> list = new ArrayList<>();
        list.add(new Video("vidMOK00002", "Kingfisher - Mira Okafor (Official Audio)", TestServer.base + "vi/vidMOK00002/hqdefault.png", "", "Mira Okafor"));
        Intent session = new Intent(app, MiniModeService.class)
                .putExtra("video", list.get(0)).putExtra("playlist", list);
        ServiceController<MiniModeService> service = Robolectric.buildService(MiniModeService.class, session).create().startCommand(0, 1);
        try {
            // Starting the service with a video begins playback.
            assertEquals(PlayerState.PLAYING, state);

            // Other values, and no value, start nothing.
            new PlayerReceiver().onReceive(app, new Intent().putExtra("playingFrom", "Youtube Search"));
            new PlayerReceiver().onReceive(app, new Intent());
            // Neither intent queued a service start, and the player still plays.
            assertNull(shadowOf(app).getNextStartedService());
            assertEquals(PlayerState.PLAYING, state);

            new PlayerReceiver().onReceive(app, new Intent().putExtra("playingFrom", "activity"));
            Intent pause = shadowOf(app).getNextStartedService();
            assertEquals(MiniModeService.class.getName(), pause.getComponent().getClassName());
            // The receiver's intent goes to the service as startId 2, as a second start would.
            service.withIntent(pause).startCommand(0, 2);
            assertEquals(PlayerState.PAUSED, state);
        } finally {
            service.destroy();
        }
    }
}
