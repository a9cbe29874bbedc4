// Stand-in for the embedded player library (8.x API): the web player behind YouTubePlayer.
// It shows no video. Each call reports to the listeners what the web player would: the video id,
// the second, the state. The length of a video comes from the stand-in server (GET
// <youfloattube.player.url>player/<videoId> answering {"videoId":..,"duration":seconds}); once
// it is known, a playing video advances one second per second on the main looper and reports
// ENDED at its end. While the length is unknown the second stays where it was put.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

final class StandInYouTubePlayer implements YouTubePlayer {

    private interface Event {
        void sendTo(YouTubePlayerListener listener);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    // Events raised by a listener while others are still being told go after them, in order.
    private final ArrayDeque<Event> pending = new ArrayDeque<>();
    private boolean dispatching;

    private String videoId;
    private float second;
    private float duration;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second = Math.min(second + 1, duration);
            final float now = second;
            report(l -> l.onCurrentSecond(now));
            if (now >= duration) {
                setState(PlayerConstants.PlayerState.ENDED);
            } else {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    void ready() {
        report(YouTubePlayerListener::onReady);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        open(videoId, startSeconds);
        setState(PlayerConstants.PlayerState.PLAYING);
    }

    @Override
    public void cueVideo(String videoId, float startSeconds) {
        open(videoId, startSeconds);
        // Cued: loaded and waiting for play(); of the four states, UNSTARTED says that.
        setState(PlayerConstants.PlayerState.UNSTARTED);
    }

    @Override
    public void play() {
        if (videoId != null && state != PlayerConstants.PlayerState.PLAYING) {
            setState(PlayerConstants.PlayerState.PLAYING);
        }
    }

    @Override
    public void pause() {
        if (state == PlayerConstants.PlayerState.PLAYING) {
            setState(PlayerConstants.PlayerState.PAUSED);
        }
    }

    @Override
    public void seekTo(float time) {
        if (videoId == null) return;
        second = duration > 0 ? Math.min(time, duration) : time;
        final float now = second;
        report(l -> l.onCurrentSecond(now));
    }

    @Override
    public void addListener(YouTubePlayerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeListener(YouTubePlayerListener listener) {
        listeners.remove(listener);
    }

    private void open(final String videoId, float startSeconds) {
        this.videoId = videoId;
        this.second = startSeconds;
        this.duration = 0;
        final float now = startSeconds;
        report(l -> l.onVideoId(videoId));
        report(l -> l.onCurrentSecond(now));
        fetchDuration(videoId);
    }

    private void setState(final PlayerConstants.PlayerState newState) {
        state = newState;
        mainHandler.removeCallbacks(tick);
        if (newState == PlayerConstants.PlayerState.PLAYING && duration > 0) {
            mainHandler.postDelayed(tick, 1000);
        }
        report(l -> l.onStateChange(newState));
    }

    private void report(Event event) {
        pending.add(event);
        if (dispatching) return;
        dispatching = true;
        try {
            Event next;
            while ((next = pending.poll()) != null) {
                for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    next.sendTo(listener);
                }
            }
        } finally {
            pending.clear();
            dispatching = false;
        }
    }

    private void fetchDuration(final String id) {
        Thread thread = new Thread(() -> {
            try {
                final float length = (float) new JSONObject(get(playerUrl() + "player/" + URLEncoder.encode(id, "UTF-8")))
                        .getDouble("duration");
                mainHandler.post(() -> {
                    // A later load replaced this video, or the length is already known.
                    if (!id.equals(videoId) || duration > 0) return;
                    duration = length;
                    report(l -> l.onVideoDuration(length));
                    if (state == PlayerConstants.PlayerState.PLAYING) {
                        mainHandler.removeCallbacks(tick);
                        mainHandler.postDelayed(tick, 1000);
                    }
                });
            } catch (Exception ignored) {
                // No length: the video stays where it is put, as with a player that cannot load it.
            }
        }, "player-video-info");
        thread.setDaemon(true);
        thread.start();
    }

    private static String playerUrl() {
        return System.getProperty("youfloattube.player.url", "http://localhost:8089/");
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
