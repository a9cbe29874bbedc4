// Stand-in for the embedded player library (8.x API): YouTubePlayer, the player the view hands
// out once initialized.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {

    /** Loads the video and starts playing it at startSeconds. */
    void loadVideo(String videoId, float startSeconds);

    /** Loads the video at startSeconds without playing it. */
    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float time);

    void addListener(YouTubePlayerListener listener);

    void removeListener(YouTubePlayerListener listener);
}
