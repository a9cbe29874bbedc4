// Stand-in for the embedded player library (8.x API): YouTubePlayerTracker, a listener that
// remembers the last reported second and video id.
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {

    private float currentSecond;
    private String videoId;

    @Override
    public void onCurrentSecond(float second) {
        currentSecond = second;
    }

    @Override
    public void onVideoId(String videoId) {
        this.videoId = videoId;
    }

    public float getCurrentSecond() {
        return currentSecond;
    }

    /** null until a video has been loaded or cued. */
    public String getVideoId() {
        return videoId;
    }
}
