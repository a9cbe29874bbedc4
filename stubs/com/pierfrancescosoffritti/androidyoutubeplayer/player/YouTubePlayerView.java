// Stand-in for the embedded player library (8.x API): YouTubePlayerView, the view that holds the
// web player and its UI. Here the player area is black (see StandInYouTubePlayer) and the own UI
// has only a full-screen button, until a custom UI replaces it. As a lifecycle observer it pauses
// the player when its owner stops.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    private final StandInYouTubePlayer player = new StandInYouTubePlayer();
    private final FrameLayout defaultUI;
    private final ImageView fullscreenButton;
    private final PlayerUIController playerUIController = new PlayerUIController() {
        @Override
        public void showFullscreenButton(boolean show) {
            fullscreenButton.setVisibility(show ? VISIBLE : GONE);
        }
    };

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        defaultUI = new FrameLayout(context);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setContentDescription("Full screen");
        defaultUI.addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        addView(defaultUI, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Keeps the video's 16:9 shape, the height following the width, unless the layout fixes the height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reports the player to the listener at once, then onReady to the player's listeners (those
     * the init listener added included). The stand-in plays without a network, so
     * handleNetworkEvents changes nothing.
     */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        initListener.onInitSuccess(player);
        player.ready();
    }

    /** Replaces the view's own UI with the layout and returns the inflated layout. */
    public View inflateCustomPlayerUI(int layoutId) {
        removeView(defaultUI);
        View customUI = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(customUI);
        return customUI;
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        player.pause();
    }
}
