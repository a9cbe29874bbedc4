/*
 * Runs a floating YouTube player as a foreground service. onCreate attaches three overlay windows:
 * a draggable, resizable popup that hosts the app-wide player view, a full-screen sliding player,
 * and a full-screen dimming layer. Their buttons all share one click listener. onStartCommand
 * handles two kinds of request. A start request loads a playlist and video from its extras. A
 * control action, sent from the notification or on screen changes, replays a click on the matching
 * popup button, so it follows the same path as a tap. State changes rebuild a custom notification,
 * which is posted once Picasso finishes fetching the thumbnail.
 */
package com.zennorel.youfloattube;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Several steps cast this to MiniModeService, so the class only works as that subclass. It is also
 * the drag listener for the player panel, through onTouch below.
 */
public class MiniModeServiceBase extends Service implements View.OnTouchListener {
    /**
     * Smallest popup size in window pixels, not dp. The window starts at this size, and resizing
     * never goes below it.
     */
    private final int minPlayerHeight = 330;
    private final int minPlayerWidth = 380;
    /**
     * Size last set by resizing. The auto-hide task and showButtons derive the window height from
     * playerHeight; playerWidth is only recorded.
     */
    private int playerHeight = 330;
    private int playerWidth = 380;
    private WindowManager mWindowManager;
    private View mChatHeadView;
    private LinearLayout miniPlayerView;
    /**
     * Taken from MyApplication's static fields when the service object is built. The view may
     * already have a parent, which onCreate detaches before adding it to the popup.
     */
    private YouTubePlayerView playerView = MyApplication.playerView;
    private View customPlayerUI = MyApplication.customPlayerUI;

    /**
     * Most paths check this for null, but the play and pause click calls it directly, so that
     * click requires it to be set.
     */
    private YouTubePlayer initializedYouTubePlayer = MyApplication.initializedYouTubePlayer;
    /**
     * Added as a player listener in onCreate. Its current second is what the notification hands
     * back to PlayActivity as the seek position.
     */
    YouTubePlayerTracker tracker = new YouTubePlayerTracker();
    /**
     * Only read in this class. The play and pause toggles, the screen actions and the
     * notification's play icon all follow whatever value it holds at the moment.
     */
    Boolean isPlaying = false;
    private LinearLayout btns, btns1;
    /**
     * Auto-hide task, posted three seconds after creation and again after each showButtons call or
     * resize touch.
     */
    Runnable mRunnable = null;
    /**
     * Layouts for the popup, the dimming overlay and the full-screen player. They are created in
     * onCreate and changed in place before each updateViewLayout call.
     */
    WindowManager.LayoutParams params = null, params_battery_saver = null, paramsFullPlayerView = null;
    Handler mHandler = new Handler();
    Video video;
    /**
     * Start position from the start intent, handed to loadVideo along with the video id.
     */
    float seekTo = 0;
    /**
     * The click handlers keep these two mutually exclusive: switching one on switches the other
     * off.
     */
    Boolean repeat = false, shuffle = false;
    /**
     * While true, the shared listener only shows a toast, resize touches are swallowed and drags
     * are ignored. The lock and battery buttons have their own listeners, so unlocking stays
     * possible.
     */
    private Boolean locked = false;
    private View batterySaverView;
    View mfullPlayerView;
    /**
     * Flipped by the battery button. Each click branches on the value it held before that click.
     */
    private Boolean batterySaverOn = false;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private LinearLayout fullPlayerView;
    private ScreenOnOffReceiver mScreenReceiver;
    /**
     * Set when the screen locks on Android O and later. The notification then replaces its buttons
     * with a warning.
     */
    Boolean restrictForOreo = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept so onDestroy can remove this same instance from the shared player.
     */
    private MiniModeService.PlayerStateListener playerStateListener;

    public MiniModeServiceBase() {

    }

    /**
     * A started-only service; binding is not offered.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Dispatches on the intent action. Control actions replay a click on the popup's button, which
     * puts them through the lock check and the shared listener. An action that matches nothing, or
     * no action at all, is treated as a start request carrying the playlist extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("gcghvh", "jhgfhb 1"+ isPlaying);
        // Stopped in onCreate for want of the overlay permission: there are no windows to drive.
        if (mChatHeadView == null) return START_NOT_STICKY;
        // Sent by the popup's stop button and the notification's close button.
        // stopForeground(true) also removes the notification; the windows are torn down in
        // onDestroy.
        if ("sar".equals(intent.getAction())) {

            stopForeground(true);
            stopSelf();
        } else if ("screenOn".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
            // Screen back on: the lockscreen restriction is cleared, and playback resumes if it
            // was paused.
            restrictForOreo = false;
            if(!isPlaying) {
                mChatHeadView.findViewById(R.id.iv_play).performClick();
            }
        } else if ("screenLock".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
            // Below Android O this action does nothing, so playback continues over the lockscreen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                restrictForOreo = true;
                if(isPlaying) {
                    mChatHeadView.findViewById(R.id.iv_play).performClick();
                }
                // Rebuilt so the notification shows the warning in place of its controls.
                showNotification("Playing video over lockscreen not supported");
            }
        } else if ("next".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 2");
            // While the player is locked these replayed clicks only raise the toast, so
            // notification buttons have no effect either.
            mChatHeadView.findViewById(R.id.iv_next).performClick();
            mFirebaseAnalytics.logEvent("MiniModeNext", null);
        }  else if ("prev".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 3");
            mChatHeadView.findViewById(R.id.iv_prev).performClick();
            mFirebaseAnalytics.logEvent("MiniModePrev", null);
        }  else if ("play".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
            mChatHeadView.findViewById(R.id.iv_play).performClick();
        }  else if ("repeat".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
            mChatHeadView.findViewById(R.id.iv_repeat).performClick();
        }  else if ("shuffle".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
            mChatHeadView.findViewById(R.id.iv_shuffle).performClick();
        }  else if (initializedYouTubePlayer != null && "backpressed".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 4");
        } else if ("pause".equals(intent.getAction())) {
            Log.i("gcghvh", "jhgfhb 89");
            // Toggles only when playing, so a repeated pause request never resumes playback.
            if(isPlaying) {
                mChatHeadView.findViewById(R.id.iv_play).performClick();
            }
        } else {
            Log.i("gcghvh", "jhgfhb 5");
            // Start request. These extra keys match the ones showNotification puts on the
            // PlayActivity intent, so the state round-trips between the two.
            seekTo = intent.getFloatExtra("seekTo", 0);
            playlist = (ArrayList<Video>) intent.getSerializableExtra("playlist");
            video = (Video) intent.getSerializableExtra("video");
            repeat = intent.getBooleanExtra("repeat", false);
            shuffle = intent.getBooleanExtra("shuffle", false);
            Log.i("sDASDASD", "jhgfhb jhgfhb" + repeat);
            Log.i("gcghvh", "jhgfhb uassd 1");

            // The click toggles the mode on, so the flag is cleared first.
            if (repeat) {
                // With both extras true only this branch runs. Its click turns repeat on and
                // shuffle off, and it also posts a notification and reveals the buttons, so video
                // must already be set.
                repeat = false;
                mChatHeadView.findViewById(R.id.iv_repeat).performClick();
            } else if (shuffle) {
                shuffle = false;
                mChatHeadView.findViewById(R.id.iv_shuffle).performClick();
            }
            // Without an initialized player no video loads, but the notification is still posted.
            if (initializedYouTubePlayer != null) {
                initializedYouTubePlayer.loadVideo(video.getId(), seekTo);
            }
            // The start intent must carry a video, since its title and id are read directly.
            showNotification(video.getTitle());
            ((MiniModeService) this).loadUpNext();
            mFirebaseAnalytics.logEvent("MiniModeStarted", null);

        }

        return START_NOT_STICKY;
    }

    /**
     * Builds all three overlay windows and wires their controls once per service instance. Later
     * start requests only change what those windows show.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Without overlay permission on Android M and later, the service stops before inflating
        // anything. mChatHeadView then stays null, which onStartCommand checks first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (!Settings.canDrawOverlays(this)) {
                stopForeground(true);
                stopSelf();
                return;
            }
        }
        Log.i("gcghvh", "jhgfhb onCreate");
        Log.i("gcghvh", "jhgfhb uassd 2");
        // Screen state broadcasts go to ScreenOnOffReceiver from here until onDestroy unregisters
        // it.
        registerScreenStatusReceiver();

        // Makes onEvent receive posted String messages; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mChatHeadView = LayoutInflater.from(this).inflate(R.layout.popup, null);
        mChatHeadView.setFocusable(true);
        mChatHeadView.setOnKeyListener(MiniModeService.NoOpKeyListener.INSTANCE);
        miniPlayerView = mChatHeadView.findViewById(R.id.miniPlayerView);
        int LAYOUT_FLAG = 0;

        // TYPE_APPLICATION_OVERLAY is the overlay type apps may use from Android O on; earlier
        // releases use the older system window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // The popup starts at the minimum size, 100 px down from the top-left corner.
        // FLAG_NOT_FOCUSABLE leaves key input to the app beneath. The keyguard and screen-on flags
        // let the popup show over the lockscreen and keep the display awake while it is visible.
        params = new WindowManager.LayoutParams(
                minPlayerWidth,
                minPlayerHeight,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        batterySaverView = LayoutInflater.from(this).inflate(R.layout.lockscreen, null);
        // Full screen, translucent and not focusable, with the same window type as the popup. It
        // may extend past the normal screen limits.
        params_battery_saver = new WindowManager.LayoutParams();

        params_battery_saver.height = WindowManager.LayoutParams.MATCH_PARENT;
        params_battery_saver.width = WindowManager.LayoutParams.MATCH_PARENT;
        params_battery_saver.type = LAYOUT_FLAG;
        params_battery_saver.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params_battery_saver.format = PixelFormat.TRANSLUCENT;

        // The full player reuses the PlayActivity layout inside an overlay window instead of an
        // activity.
        mfullPlayerView = LayoutInflater.from(this).inflate(R.layout.activity_play, null);
        fullPlayerView = mfullPlayerView.findViewById(R.id.fullPlayerView);
        mfullPlayerView.findViewById(R.id.ll_wrapper).setOnTouchListener(MiniModeService.ConsumeTouchListener.INSTANCE);
        slidingUpPanelLayout = mfullPlayerView.findViewById(R.id.sliding_layout);
        // The layout starts expanded for PlayActivity; here the full-screen button slides it up.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // Only transitions out of DRAGGING are acted on. Collapsing hands the player back to the
        // popup; expanding launches TransparentActivity in a fresh task.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("asdgauhsduh", "sdsdadshggj " + previousState + "  " + newState);

                // The player view is removed from the full container before being added to the
                // popup, because a view can have only one parent and addView rejects a child that
                // already has one.
                if (previousState.equals(SlidingUpPanelLayout.PanelState.DRAGGING) && newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {

                    // EventBus delivers this string to every String subscriber, including this
                    // service's onEvent, which ignores it.
                    EventBus.getDefault().post("closeTrasparentActivity");
                    mChatHeadView.setVisibility(View.VISIBLE);
                    fullPlayerView.removeView(playerView);
                    miniPlayerView.addView(playerView);
                    mfullPlayerView.setVisibility(View.GONE);

                } else if (previousState.equals(SlidingUpPanelLayout.PanelState.DRAGGING) && newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    Intent i = new Intent(MiniModeServiceBase.this, TransparentActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        });

        // Same shape as the dimming overlay. It stays attached but hidden until the fullscreen
        // button shows it.
        paramsFullPlayerView = new WindowManager.LayoutParams();

        paramsFullPlayerView.height = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFullPlayerView.width = WindowManager.LayoutParams.MATCH_PARENT;
        paramsFullPlayerView.type = LAYOUT_FLAG;
        paramsFullPlayerView.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        paramsFullPlayerView.format = PixelFormat.TRANSLUCENT;

        // Each window is attached and then hidden at once, with the popup added last. All three
        // stay attached until onDestroy removes them.
        mWindowManager.addView(mfullPlayerView, paramsFullPlayerView);
        mfullPlayerView.setVisibility(View.GONE);
        mWindowManager.addView(batterySaverView, params_battery_saver);
        batterySaverView.setVisibility(View.GONE);
        mWindowManager.addView(mChatHeadView, params);
        // Touches on the player's panel drag the popup through this class's onTouch.
        customPlayerUI.findViewById(R.id.panel).setOnTouchListener(this);
        // The orientation control is hidden while the player lives in these overlay windows.
        customPlayerUI.findViewById(R.id.iv_orientation).setVisibility(View.GONE);
        final ImageView iv_play = mChatHeadView.findViewById(R.id.iv_play);
        final ImageView prevButton = mChatHeadView.findViewById(R.id.iv_prev);
        final ImageView iv_next = mChatHeadView.findViewById(R.id.iv_next);
        final ImageView stopButton = mChatHeadView.findViewById(R.id.iv_stop);
        final ImageView fullscreenButton = mChatHeadView.findViewById(R.id.iv_fullscreen);
        final ImageView repeatView = mChatHeadView.findViewById(R.id.iv_repeat);
        final ImageView shuffleView = mChatHeadView.findViewById(R.id.iv_shuffle);
        final ImageView lockButton = mChatHeadView.findViewById(R.id.iv_lock);
        final ImageView batterySaverButton = mChatHeadView.findViewById(R.id.iv_battery_saver);
        RelativeLayout playerWrapper = mChatHeadView.findViewById(R.id.player_wrapper);
        btns = mChatHeadView.findViewById(R.id.btns);
        btns1 = mChatHeadView.findViewById(R.id.btns1);
        Log.i("gcghvh", "jhgfhb uassd 3");
        // Collapses the popup to its video area. Example: after a resize to 330 px, the
        // hidden-buttons height is 330 - 120 = 210 px. The catch stops a failed layout update from
        // crashing the main thread.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    btns.setVisibility(View.GONE);
                    btns1.setVisibility(View.GONE);
                    params.height = playerHeight-120;
                    // updateViewLayout needs an attached view, so a detached popup is left alone.
                    if (mChatHeadView.getWindowToken() != null)
                        mWindowManager.updateViewLayout(mChatHeadView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The buttons hide three seconds after creation unless a touch or a control click restarts
        // the timer.
        mHandler.postDelayed(mRunnable, 3000);

        // Detach the shared player view from its previous parent before adding it here
        ViewParent vParent = playerView.getParent();
        // addView requires the view to have no parent. This frees it when it sits in a
        // LinearLayout that has a parent of its own; other situations are only logged, and the
        // parent is left as it is.
        if (vParent == null) {
            Log.i("TEST", "darth this.getParent() is null");
        } else if (vParent instanceof ViewGroup) {
            ViewGroup grandParent = (ViewGroup) vParent;
            if (grandParent.getParent() == null) {
                Log.i("TEST", "darth ((ViewGroup) this.getParent()).getParent() is null");
            } else if (vParent instanceof LinearLayout) {
                LinearLayout parent = (LinearLayout) vParent;
                parent.removeView(playerView);
                Log.i("TEST", "darth this.getParent() is not a ViewGroup removeView CALLED");
            } else {
                Log.i("TEST", "darth ((ViewGroup) this.getParent()).getParent() is not a RelativeLayout");
            }
        } else {
            Log.i("TEST", "darth this.getParent() is not a ViewGroup");
        }
        miniPlayerView.addView(playerView);

        // Listeners are added only when a player exists. PlayerStateListener receives the repeat,
        // shuffle, next and play views of both the popup and the full player.
        if (initializedYouTubePlayer != null) {
            initializedYouTubePlayer.addListener(tracker);
            initializedYouTubePlayer.addListener(playerStateListener = new MiniModeService.PlayerStateListener((MiniModeService) this, repeatView, mfullPlayerView.findViewById(R.id.iv_repeat),
                    shuffleView, mfullPlayerView.findViewById(R.id.iv_shuffle), iv_next, iv_play, null));
        }

        // A single handler serves the popup's buttons and the full player's buttons. Both sets act
        // on the same fields, and the icon changes below always target the popup's views.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    Toast.makeText(v.getContext(), "Press lock icon to unlock player", Toast.LENGTH_SHORT).show();
                } else {
                    switch (v.getId()) {
                        case R.id.iv_next:
                            if (initializedYouTubePlayer != null) {
                                if (shuffle) {
                                    Random ran = new Random();
                                    // The index is drawn over the whole list, so the same video
                                    // can come up again. The playlist must not be empty, since
                                    // nextInt rejects a bound of 0.
                                    int index = ran.nextInt(playlist.size());
                                    video = playlist.get(index);
                                    initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                    iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_pause));

                                } else if (!repeat) {
                                    // Finds the current video by id and steps forward one place.
                                    // With [A, B, C] and B playing it loads C; at C nothing loads
                                    // and the current video stays.
                                    for (Video item : playlist) {
                                        if (item.getId().equals(video.getId()) && playlist.indexOf(item) < (playlist.size() - 1)) {
                                            video = playlist.get(playlist.indexOf(item) + 1);
                                            initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                            iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_pause));
                                            break;
                                        }
                                    }

                                } else {
                                    // With repeat on, next restarts the current video from the
                                    // beginning.
                                    initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                }
                                // Runs even when nothing new was loaded. It refreshes the
                                // notification, reveals the buttons and restarts the hide timer.
                                showNotification(video.getTitle());
                                showButtons(params);
                            }
                            break;
                        case R.id.iv_prev:
                            if (initializedYouTubePlayer != null) {
                                if (shuffle) {
                                    Random ran = new Random();
                                    int index = ran.nextInt(playlist.size());
                                    video = playlist.get(index);
                                    initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                    iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_pause));

                                } else if (!repeat) {
                                    for (Video item : playlist) {
                                        // Mirror of next. With [A, B, C] and B playing it loads A;
                                        // at A nothing changes.
                                        if (item.getId().equals(video.getId()) && playlist.indexOf(item) > 0) {
                                            video = playlist.get(playlist.indexOf(item) - 1);
                                            initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                            iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_pause));
                                            break;
                                        }
                                    }

                                } else {
                                    initializedYouTubePlayer.loadVideo(video.getId(), 0);
                                }
                                showNotification(video.getTitle());
                                showButtons(params);
                            }
                            break;
                        case R.id.iv_stop:
                            // Stop goes through onStartCommand's sar action instead of stopping
                            // here, so the popup and the notification share one stop route.
                            Intent service = new Intent(getApplication(), MiniModeService.class);
                            service.setAction("sar");
                            startService(service);
                            break;

                        case R.id.iv_play:
                            // Decides from isPlaying rather than asking the player. Only the popup
                            // icon changes here; the notification is not rebuilt by play or pause.
                            if (isPlaying) {
                                initializedYouTubePlayer.pause();
                                iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_play_button));
                            } else {
                                initializedYouTubePlayer.play();
                                iv_play.setImageDrawable(ContextCompat.getDrawable(iv_play.getContext(), R.drawable.ic_pause));
                            }
                            showButtons(params);

                            break;
                        case R.id.iv_repeat:
                            // Switching repeat on switches shuffle off and greys its icon.
                            // Switching repeat off leaves shuffle as it was.
                            if (repeat) {
                                repeat = false;
                                repeatView.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_repeat_grey));
                            } else {
                                repeat = true;
                                shuffle = false;
                                repeatView.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_repeat_green));
                                shuffleView.setImageDrawable(ContextCompat.getDrawable(shuffleView.getContext(), R.drawable.ic_shuffle_grey));
                            }
                            // Rebuilt so the notification's repeat and shuffle icons match the new
                            // flags.
                            showNotification(video.getTitle());
                            showButtons(params);
                            break;
                        case R.id.iv_shuffle:
                            if (shuffle) {
                                shuffle = false;
                                shuffleView.setImageDrawable(ContextCompat.getDrawable(shuffleView.getContext(), R.drawable.ic_shuffle_grey));
                            } else {
                                repeat = false;
                                shuffle = true;
                                repeatView.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_repeat_grey));
                                shuffleView.setImageDrawable(ContextCompat.getDrawable(shuffleView.getContext(), R.drawable.ic_shuffle_green));
                            }
                            showNotification(video.getTitle());
                            showButtons(params);
                            break;

                        case R.id.iv_fullscreen:
                            // Acts only while the full window is attached. The player leaves the
                            // popup's container before joining the full one; then the popup is
                            // hidden and the panel is expanded.
                            if (mfullPlayerView.getWindowToken() != null) {
                                mfullPlayerView.setVisibility(View.VISIBLE);
                                miniPlayerView.removeView(playerView);
                                fullPlayerView.addView(playerView);
                                mChatHeadView.setVisibility(View.GONE);
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                            break;
                    }
                }

            }
        };
        batterySaverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips only after both branches, so each branch reads the state from
                // before the click.
                if (!batterySaverOn) {
                    batterySaverButton.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_battery_saver_green));
                    // Window-level brightness of 0.0 dims the whole screen while this full-screen
                    // overlay is attached. Turned off, the windows leave the user's setting be.
                    params_battery_saver.screenBrightness = 0.0f;
                    params.screenBrightness = 0.0f;
                    params_battery_saver.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params_battery_saver.width = WindowManager.LayoutParams.MATCH_PARENT;
                    if (batterySaverView.getWindowToken() != null) {
                        mWindowManager.updateViewLayout(batterySaverView, params_battery_saver);
                    }
                    if (mChatHeadView.getWindowToken() != null) {
                        mWindowManager.updateViewLayout(mChatHeadView, params);

                    }
                } else {
                    batterySaverButton.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_battery_saver_grey));
                    params_battery_saver.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    // Turning the saver off shrinks the overlay to 1 by 1 px instead of removing
                    // it, so it stays attached for the next toggle.
                    params_battery_saver.height = 1;
                    params_battery_saver.width = 1;
                    if (batterySaverView.getWindowToken() != null) {
                        mWindowManager.updateViewLayout(batterySaverView, params_battery_saver);
                    }
                    if (mChatHeadView.getWindowToken() != null) {
                        mWindowManager.updateViewLayout(mChatHeadView, params);

                    }
                }
                batterySaverOn = !batterySaverOn;
            }
        });
        // Locking hides the seek bar. Like the battery button, this listener ignores the lock,
        // which is what keeps unlocking possible.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locked) {
                    customPlayerUI.findViewById(R.id.progressSeek).setVisibility(View.VISIBLE);
                    lockButton.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_lock_grey));
                } else {
                    lockButton.setImageDrawable(ContextCompat.getDrawable(repeatView.getContext(), R.drawable.ic_lock_green));
                    customPlayerUI.findViewById(R.id.progressSeek).setVisibility(View.INVISIBLE);
                }
                locked = !locked;
            }
        });
        stopButton.setOnClickListener(listener);
        fullscreenButton.setOnClickListener(listener);
        repeatView.setOnClickListener(listener);
        shuffleView.setOnClickListener(listener);
        iv_next.setOnClickListener(listener);
        prevButton.setOnClickListener(listener);
        iv_play.setOnClickListener(listener);
        // The full player's buttons share the listener, so its repeat and shuffle state matches
        // the popup's.
        mfullPlayerView.findViewById(R.id.iv_play).setOnClickListener(listener);
        mfullPlayerView.findViewById(R.id.iv_prev).setOnClickListener(listener);
        mfullPlayerView.findViewById(R.id.iv_next).setOnClickListener(listener);
        mfullPlayerView.findViewById(R.id.iv_repeat).setOnClickListener(listener);
        mfullPlayerView.findViewById(R.id.iv_shuffle).setOnClickListener(listener);
        playerWrapper.setOnTouchListener(this);

        // Resize handler on the player wrapper. Here x and y are touch coordinates relative to the
        // wrapper, compared against the window's current width.
        playerWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (locked) {
                    return true;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Example: with w = 380, an x from 280 to 379 or from 381 to 480 reaches the
                // switch below, while x = 380 or x = 200 returns false.
                int w = params.width;
                int h = params.height;
                // Only touches within 100px of the right edge resize the player
                if ((x - w > 100 || x - w <= 0) && (w - x > 100 || w - x <= 0)) {
                    return false;
                }

                switch (event.getAction()) {
                    // Touching near the edge reveals the buttons and restarts the hide timer, like
                    // showButtons but without changing the window's height.
                    case MotionEvent.ACTION_DOWN:
                        Log.i(">>", "sadsaf 1 ");

                        btns.setVisibility(View.VISIBLE);
                        btns1.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 3000);
                        break;
                    case MotionEvent.ACTION_UP:

                        Log.i(">>", "sadsaf 2 ");
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.i(">>", "sadsaf width:" + w + " height:" + h + " x:" + x + " y:" + y);

                        // The touch point becomes the new window size, clamped from below.
                        // Dragging to x = 300, y = 500 gives a 380 by 500 window.
                        if (x < minPlayerWidth) {
                            x = minPlayerWidth;
                        }

                        if (y < minPlayerHeight) {
                            y = minPlayerHeight;
                        }

                        params.width = x;
                        playerWidth = x;
                        params.height = y;
                        playerHeight = y;
                        Log.i(">>", "sadsaf ggfgfgfgh width:" + playerWidth + " height:" + playerHeight);

                        if (mChatHeadView.getWindowToken() != null)
                            mWindowManager.updateViewLayout(mChatHeadView, params);

                }
                // The event is never consumed here, so it continues to the wrapper's normal
                // handling.
                return false;
            }
        });
    }

    /**
     * Delivered on the main thread because it touches views. Only the closeFullPlayer message,
     * matched ignoring case, collapses the full player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String value) {
        Log.i("ashdghas", ":sadhahsj");
        if ("closeFullPlayer".equalsIgnoreCase(value)) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Always passed the popup's params. Example: playerHeight 330 at density 2.0 gives 330 - 120 +
     * 160 = 370 px, which is 160 px taller than the collapsed 210 px and leaves room for the
     * button rows.
     */
    private void showButtons(WindowManager.LayoutParams params) {
        btns.setVisibility(View.VISIBLE);
        btns1.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3000);
        params.height = (playerHeight) - 120 + dpToPx(80);
        if (mChatHeadView.getWindowToken() != null)
            mWindowManager.updateViewLayout(mChatHeadView, params);
    }

    /**
     * Removes each attached window. The catch also covers a service stopped in onCreate, where the
     * views are still null and the first check throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mChatHeadView.getWindowToken() != null) {
                mWindowManager.removeView(mChatHeadView);
            }
            if (batterySaverView.getWindowToken() != null) {
                mWindowManager.removeView(batterySaverView);
            }
            if (mfullPlayerView.getWindowToken() != null) {
                mWindowManager.removeView(mfullPlayerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterScreenStatusReceiver();
        // A thumbnail still loading would post the notification again after the service is gone.
        if (notificationTarget != null) Picasso.get().cancelRequest(notificationTarget);
        // The shared player outlives the service, so its listeners are taken off it.
        if (initializedYouTubePlayer != null) {
            initializedYouTubePlayer.removeListener(tracker);
            initializedYouTubePlayer.removeListener(playerStateListener);
        }
        // Stops the auto-hide task from touching views after the windows are gone.
        mHandler.removeCallbacks(mRunnable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The request code and flags are 0 for every action. Intents that differ only by action still
     * compare as different, so each notification button gets its own PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, MiniModeService.class);
        intent.setAction(action);
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * The current queue, replaced whole by each start request. Next, prev and shuffle all index
     * into it.
     */
    ArrayList<Video> playlist = new ArrayList<>();

    /**
     * Fills a custom notification from the current fields, then posts it only once the thumbnail
     * load finishes or fails. The title argument becomes the collapsed content title.
     */
    void showNotification(final String title) {

        // Tapping the notification reopens PlayActivity with the current position and queue, under
        // the same keys the start branch reads. NEW_TASK is needed because a service has no
        // activity task to start from.
        Intent playIntent = new Intent(this, PlayActivity.class);
        playIntent.putExtra("seekTo", tracker.getCurrentSecond());
        playIntent.putExtra("playlist", playlist);
        playIntent.putExtra("video", video);
        playIntent.putExtra("repeat", repeat);
        playIntent.putExtra("shuffle", shuffle);
        Log.i("gcghvh", "jhgfhb 6");
        Log.i("sdjhbsnc", "sdjfsjnd video " + video.getTitle());
        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // latest position and video are handed over.
        final PendingIntent pi = PendingIntent.getActivity(this, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(this, MiniModeService.class);
        stopIntent.setAction("sar");
        PendingIntent pendingIntentCancel = PendingIntent.getService(this, 0, stopIntent, 0);

        final RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.notification_player);
        mContentView.setImageViewResource(R.id.iv_prev, R.drawable.ic_prev_circle);
        mContentView.setImageViewResource(R.id.iv_next, R.drawable.ic_next_circle);
        mContentView.setImageViewResource(R.id.iv_stop, R.drawable.ic_close);
        // Set to pause first, then overwritten below according to isPlaying.
        mContentView.setImageViewResource(R.id.iv_play, R.drawable.ic_pause);

        // On a locked screen from Android O on, a warning text takes the place of the control row.
        if(restrictForOreo) {
            mContentView.setViewVisibility(R.id.rl_btn_wrapper, View.GONE);
            mContentView.setViewVisibility(R.id.tv_oreo_warning, View.VISIBLE);
        } else {
            mContentView.setViewVisibility(R.id.rl_btn_wrapper, View.VISIBLE);
            mContentView.setViewVisibility(R.id.tv_oreo_warning, View.GONE);
        }

        if (isPlaying) {
            Log.i("sjhfhgjshf", "sdfjhgsjhf");

            mContentView.setImageViewResource(R.id.iv_play, R.drawable.ic_pause);
        } else {
            Log.i("sjhfhgjshf", "sdfjhgsjhf ds");

            mContentView.setImageViewResource(R.id.iv_play, R.drawable.ic_play_button);
        }

        // The shuffle block runs second, so its icons would win if both flags were set; the click
        // handlers keep the flags from both being on.
        if (repeat) {
            mContentView.setImageViewResource(R.id.iv_repeat, R.drawable.ic_repeat_green);
            mContentView.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_shuffle_grey);
        } else {
            mContentView.setImageViewResource(R.id.iv_repeat, R.drawable.ic_repeat_grey);
        }
        if (shuffle) {
            mContentView.setImageViewResource(R.id.iv_repeat, R.drawable.ic_repeat_grey);
            mContentView.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_shuffle_green);
        } else {
            mContentView.setImageViewResource(R.id.iv_shuffle, R.drawable.ic_shuffle_grey);
        }
        Log.i("gcghvh", "jhgfhb 7");
        // The big view always shows the current video's title, whatever title was passed in.
        mContentView.setTextViewText(R.id.tv_title, video.getTitle());
        mContentView.setTextViewText(R.id.tv_channelName, video.getChannelName());
        // Close sends the same sar action that the popup's stop button uses.
        mContentView.setOnClickPendingIntent(R.id.iv_stop, pendingIntentCancel);
        PendingIntent pendingSwichIntent = getPendingSelfIntent(this, "next");
        mContentView.setOnClickPendingIntent(R.id.iv_next, pendingSwichIntent);
        pendingSwichIntent = getPendingSelfIntent(this, "prev");
        mContentView.setOnClickPendingIntent(R.id.iv_prev, pendingSwichIntent);
        pendingSwichIntent = getPendingSelfIntent(this, "play");
        mContentView.setOnClickPendingIntent(R.id.iv_play, pendingSwichIntent);
        pendingSwichIntent = getPendingSelfIntent(this, "repeat");
        mContentView.setOnClickPendingIntent(R.id.iv_repeat, pendingSwichIntent);
        pendingSwichIntent = getPendingSelfIntent(this, "shuffle");
        mContentView.setOnClickPendingIntent(R.id.iv_shuffle, pendingSwichIntent);

        // A newer notification replaces the one still waiting for its thumbnail.
        if (notificationTarget != null) Picasso.get().cancelRequest(notificationTarget);
        // Both callbacks post the notification: with the thumbnail, or with the placeholder if
        // loading fails. Nothing is posted until one of them runs.
        notificationTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mContentView.setImageViewBitmap(R.id.imageView, bitmap);
                sendNotification(title, pi, mContentView);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                mContentView.setImageViewResource(R.id.imageView, R.drawable.thumbnail_placeholder);

                sendNotification(title, pi, mContentView);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The load is asynchronous, and Picasso runs the Target callbacks later on the main
        // thread.
        Picasso.get()
                .load(video.getThumbnail())
                .into(notificationTarget);

    }

    // Picasso holds a Target only weakly: kept here so the notification is still posted.
    private Target notificationTarget;

    /**
     * With a fixed id, each call replaces the previous notification, and startForeground keeps the
     * service in the foreground while it is shown.
     */
    private void sendNotification(String title, PendingIntent pi, RemoteViews mContentView) {
        String CHANNEL_ID = "youFloatTube";
        String notificationText = video.getChannelName();
        // On a locked screen from Android O on, the collapsed text points the user to the battery
        // button instead of naming the channel.
        if(restrictForOreo) {
            notificationText = "use powersaver mode(battery icon) from floating player";
        }
        Notification mNotification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomBigContentView(mContentView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(notificationText)
                .setSmallIcon(R.mipmap.launcher)
                .setChannelId(CHANNEL_ID)
                .setColor(ContextCompat.getColor(this, R.color.app_color))
                .setContentIntent(pi)
                .build();
        int notificationId = 176343596;
        Log.i("gcghvh", "jhgfhb 9 "+title);
        startForeground(notificationId, mNotification);
    }
    /**
     * Screen on and off broadcasts only reach receivers registered at runtime, which is why
     * registration happens here. USER_PRESENT is added from Android O on.
     */
    private void registerScreenStatusReceiver() {
        mScreenReceiver = new ScreenOnOffReceiver();

        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentToReceiveFilter.addAction(Intent.ACTION_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intentToReceiveFilter.addAction(Intent.ACTION_USER_PRESENT);
        }

        registerReceiver(mScreenReceiver, intentToReceiveFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
     * that case is ignored.
     */
    private void unregisterScreenStatusReceiver() {
        try {
            if (mScreenReceiver != null) {
                unregisterReceiver(mScreenReceiver);
            }
        } catch (IllegalArgumentException e) {

        }

    }
    /**
     * Drag state: the window position and raw touch point at ACTION_DOWN, plus the last action
     * seen.
     */
    int lastAction;
    int initialX, initialY;
    float initialTouchX, initialTouchY;

    /**
     * Moves the popup by the finger's offset since ACTION_DOWN. With params.x = 0 and a down at
     * raw x 500, a move to 560 puts the window at x = 60. Raw coordinates are used because the
     * window itself moves under the finger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While locked, touches still reveal the buttons but are consumed without moving the
        // window.
        if (locked) {
            showButtons(params);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showButtons(params);

                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                lastAction = event.getAction();
                return true;
            case MotionEvent.ACTION_UP:
                // A DOWN followed directly by UP is a tap, which is only logged.
                if (lastAction == MotionEvent.ACTION_DOWN) {
                    Log.i("gfddfg", "hfytfygughugh 3 ");

                }
                lastAction = event.getAction();
                return true;
            case MotionEvent.ACTION_MOVE:
                //Calculate the X and Y coordinates of the view.
                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                params.y = initialY + (int) (event.getRawY() - initialTouchY);
                //Update the layout with new X & Y coordinate
                if (mChatHeadView.getWindowToken() != null)
                    mWindowManager.updateViewLayout(mChatHeadView, params);
                lastAction = event.getAction();
                return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 80 dp at density 2.625 is 210.5,
     * which truncates to 210.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5);
    }
}
