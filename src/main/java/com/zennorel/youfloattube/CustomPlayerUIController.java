package com.zennorel.youfloattube;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

/**
 * Drives custom_player_ui: progressSeek follows the playing video's duration and second, and a
 * drag on it seeks the player. The panel and the orientation icon are left to their users.
 */
public class CustomPlayerUIController extends AbstractYouTubePlayerListener {

    private final SeekBar progressSeek;

    public CustomPlayerUIController(Context context, View customPlayerUI, final YouTubePlayer youTubePlayer, YouTubePlayerView playerView) {
        progressSeek = customPlayerUI.findViewById(R.id.progressSeek);
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is in whole seconds, so it is the position to seek to.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                youTubePlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onVideoDuration(float duration) {
        progressSeek.setMax((int) duration);
    }

    @Override
    public void onCurrentSecond(float second) {
        progressSeek.setProgress((int) second);
    }
}
