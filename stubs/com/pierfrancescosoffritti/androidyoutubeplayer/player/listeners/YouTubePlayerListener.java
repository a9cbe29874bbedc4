// Stand-in for the embedded player library (8.x API): YouTubePlayerListener, the events the
// player reports.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;

public interface YouTubePlayerListener {

    /** The player is ready to take calls; reported once per initialization. */
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    /** The playback position, in seconds. */
    void onCurrentSecond(float second);

    /** The length of the loaded video, in seconds, once it is known. */
    void onVideoDuration(float duration);

    void onVideoId(String videoId);
}
