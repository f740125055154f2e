/*
 * Runs a draggable overlay window that plays one video with ExoPlayer outside any activity.
 * onCreate builds the window and its drag and tap handling. Each onStartCommand then reads the
 * URL, start position and playlist index from the intent, binds the views and builds a fresh
 * player. When the player reaches READY, a listener starts a once-per-second updater for the
 * progress bar, and user drags on that bar seek the player. The close, screen-size and back
 * buttons first write the position to the history store before the service stops; the last two
 * also reopen the player activity. While the service lives, a flag in AppPreferences stays true,
 * and onDestroy clears it.
 */
package com.velratra.player.hdplayer.playit.classes;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;

import java.io.File;
import java.util.Calendar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import unnamed.ToastHelper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import unnamed.AppPreferences;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.upstream.DataSource;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class HDMXPlayerFloatingService extends Service {

    /**
     * Time of the last ACTION_DOWN in milliseconds. ACTION_UP compares against it to tell a tap
     * from a drag.
     */
    private long lastTapTime;
    private View rootView;
    /**
     * Music-stream volume index read when the volume bar is set up.
     */
    private int savedVolume;
    private SeekBar volumeSeekBar;
    private AudioManager audioManager;
    private FrameLayout floatingFrame;
    /**
     * Root view's measured width, written once by the one-shot layout listener in
     * measureLayoutWidth.
     */
    private int layoutWidth;
    private TextView titleText;
    /**
     * Last percentage computed by savePlaybackPosition and written to history with the position.
     */
    private int progressPercent;
    private ImageView closeButton;
    private ImageView pauseButton;
    private ImageView playButton;
    private SeekBar progressSeekBar;
    private String videoUrl;
    /**
     * Start position in milliseconds, taken from the "video_duration" extra and passed to seekTo
     * in initPlayer.
     */
    private long playbackPosition;
    /**
     * Index from the "v_position" extra, handed back to the activity unchanged as
     * "video_position_service".
     */
    private int playlistIndex;
    private ExoPlayer player;
    private ImageView screenSizeButton;
    private PlayerView playerView;
    private TrackSelector trackSelector;
    private ImageView backToActivityButton;
    private RelativeLayout controlLayout;
    private PlaybackHistoryStore historyDb;
    /**
     * Only while this is true do taps show or hide volumeLayout together with the control layout.
     */
    private boolean showVolumeControls;
    private DataSource.Factory dataSourceFactory;
    private LinearLayout volumeLayout;
    private WindowManager windowManager;
    private AppPreferences sessionManager;
    /**
     * Shared by onCreate and the drag handler. The handler changes x and y in place and pushes
     * them with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Reschedules itself every 1000 ms, but only while player.isPlaying() returns true, so it stops on its
     * own once that turns false and has to be posted again. The seek bar is driven in the player's
     * raw position units, cast to int.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (player != null) {
                    if (null != progressSeekBar) {
                        if (player.isPlaying()) {
                            progressSeekBar.setProgress((int) player.getCurrentPosition());
                        }
                    }
                    if (player.isPlaying()) {
                        // postDelayed on the seek bar runs the next tick on the main thread, the
                        // same thread that built the player in onStartCommand.
                        progressSeekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(getApplicationContext(), "Some Error Occurs");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding gets no interface.
        return null;
    }

    /**
     * Each onStartCommand calls this after initPlayer, replacing the listeners on the same views.
     * Play and pause swap visibility so only one of them shows, and each acts only when the player
     * is not already in the state it asks for.
     */
    private void setButtonListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (!player.isPlaying()) {
                        player.setPlayWhenReady(true);
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        screenSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position must be saved before stopSelf, because onDestroy releases the
                // player that savePlaybackPosition reads from.
                savePlaybackPosition();
                Intent intent = new Intent(getApplicationContext(), HDMXPlayerPlayer.class);
                // The player activity gets back the playlist index this service was given
                // ("v_position").
                intent.putExtra("FROM", "popUp");
                intent.putExtra("video_position_service", playlistIndex);
                // A Service context can only start an activity with this flag; without it
                // startActivity throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });

        // Does the same as the screen-size button: saves, reopens the activity with the index, and
        // stops.
        backToActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePlaybackPosition();
                Intent intent = new Intent(getApplicationContext(), HDMXPlayerPlayer.class);
                intent.putExtra("FROM", "popUp");
                intent.putExtra("video_position_service", playlistIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.setPlayWhenReady(false);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the position, then stops without opening any activity.
                savePlaybackPosition();
                stopSelf();
            }
        });
    }

    /**
     * Must run before anything touches sessionManager, so onCreate calls it first.
     */
    private void initHelpers() {
        historyDb = new PlaybackHistoryStore(getApplicationContext());
        sessionManager = new AppPreferences(getApplicationContext());
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    private void initPlayer() {
        try {
            // A start command while the popup shows replaces the player, so the old one goes first.
            releasePlayer();
            // Setting title for popUp
            File file = new File(videoUrl);
            // The title is the last path segment, so "/sdcard/Movies/clip.mp4" shows "clip.mp4".
            titleText.setText(file.getName());


            trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
            // Kept in a field because createMediaSource reads it, so it has to be set before
            // prepare below.
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "SongShakes"), DefaultBandwidthMeter.getSingletonInstance(getApplicationContext()));

            Uri videoUri = Uri.parse(videoUrl);
            player = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            playerView.setPlayer(player);
            // prepare resets the position to the start. The seekTo on the next line then moves it
            // to the position passed in the intent.
            player.prepare(createMediaSource(videoUri), true, false);
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(true);
            // Listeners are attached to each newly built player, so the player released earlier
            // takes its listener with it.
            attachPlayerListeners();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "some error Occurs");
        }
    }

    /**
     * Handles player events for the popup. On READY it sets the bar's range and starts the
     * updater; on ENDED it rewinds. The progress bar's listener turns user drags into player
     * seeks.
     */
    private void attachPlayerListeners() {
        try {
            if (player != null) {
                player.addListener(new Player.Listener() {
                    @Override
                    public void onTracksChanged(Tracks tracks) {
                        // Hides only the play button; the pause button keeps whatever visibility
                        // it had.
                        playButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        switch (playbackState) {
                            case Player.STATE_ENDED: // playback ended: rewind to the start
                                if (player != null) {
                                    // Seeks to the default position of window 0. playWhenReady
                                    // stays true, so the video starts again from the beginning.
                                    player.seekTo(0, C.TIME_UNSET);
                                }
                                break;
                            case Player.STATE_READY: // ready to play
                                // Bar units are milliseconds: a 90-second video gives a max of
                                // 90000, matching the positions the updater writes.
                                progressSeekBar.setMax((int) player.getDuration());
                                progressSeekBar.postDelayed(progressUpdater, 1000);
                                break;
                        }
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onLoadingChanged(boolean value) {
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean value) {
                    }
                });
            }

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only user drags seek. Without this check, the updater's own setProgress
                    // calls would be fed back into player.seekTo.
                    if (b) {
                        if (player != null) {
                            player.seekTo(i);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "some error Occurs");
        }
    }

    /**
     * Setting player to null makes the player != null guards in the listeners and the updater stop
     * acting. A second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initHelpers();
            initDisplayMetrics();

            sessionManager.setFloatingPlayerActive(true);

            rootView = LayoutInflater.from(this).inflate(R.layout.floating_service_layout, null);

            // Before API 26 the overlay uses TYPE_PHONE. From Android O on, apps must use
            // TYPE_APPLICATION_OVERLAY for windows over other apps.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            }
            // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, so the
            // popup first appears at (0, 100).
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 100;

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(rootView, layoutParams);
            }

            // ACTION_DOWN must return true, or the view gets no MOVE or UP events. Raw screen
            // coordinates are used because the view moves with the window, which would shift
            // view-relative coordinates.
            rootView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
                private int startLeft;
                private int startTop;
                private float downX;
                private float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastTapTime = Calendar.getInstance().getTimeInMillis();
                            startLeft = layoutParams.x;
                            startTop = layoutParams.y;
                            downX = event.getRawX();
                            downY = event.getRawY();
                            return true;

                        case MotionEvent.ACTION_UP:
                            float upX = event.getRawX();
                            float upY = event.getRawY();

                            // A gesture counts as a tap only by time: up within 150 ms of down,
                            // whatever the distance moved. A tap toggles the controls.
                            if (Calendar.getInstance().getTimeInMillis() - lastTapTime < 150) {
                                if (isControlVisible()) {
                                    controlLayout.setVisibility(View.GONE);
                                    if (showVolumeControls) {
                                        volumeLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    controlLayout.setVisibility(View.VISIBLE);
                                    if (showVolumeControls) {
                                        volumeLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // The window moves by the finger's delta from where it went down. For
                            // a start of (0,100) and a finger going from (50,200) to (80,260), the
                            // window lands at (30,160).
                            layoutParams.x = startLeft + (int) (event.getRawX() - downX);
                            layoutParams.y = startTop + (int) (event.getRawY() - downY);
                            windowManager.updateViewLayout(rootView, layoutParams);
                            return true;
                    }

                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "Some error occurs");
        }
    }

    /**
     * Returns true only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private boolean isControlVisible() {
        if (controlLayout.getVisibility() != View.GONE) {
            return controlLayout.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            sessionManager.setFloatingPlayerActive(false);
            if (rootView != null) {
                windowManager.removeView(rootView);
            }
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "Some error Occurs");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        measureLayoutWidth();
        int measuredWidth = rootView.getMeasuredWidth();

        sessionManager.setFloatingPlayerActive(true);

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                videoUrl = intent.getStringExtra("video_url");
                playbackPosition = intent.getLongExtra("video_duration", 0L);
                playlistIndex = intent.getIntExtra("v_position", 0);
            }
        }

        // The lookups repeat on every start, but rootView is the same, so they return the same
        // views.
        floatingFrame = rootView.findViewById(R.id.fl_floating);
        playerView = rootView.findViewById(R.id.exo_popUp_playerView);
        controlLayout = rootView.findViewById(R.id.rl_control_popUp);
        RelativeLayout root = rootView.findViewById(R.id.root_container);
        backToActivityButton = rootView.findViewById(R.id.img_backToActivity_popUp);
        screenSizeButton = rootView.findViewById(R.id.img_screenSize_popUp);
        playButton = rootView.findViewById(R.id.img_play_popUp);
        pauseButton = rootView.findViewById(R.id.img_pause_popUp);
        closeButton = rootView.findViewById(R.id.img_close_popUp);
        titleText = rootView.findViewById(R.id.tv_floating_name);
        progressSeekBar = rootView.findViewById(R.id.seek_popUp);
        volumeSeekBar = rootView.findViewById(R.id.seek_volume_popUp);
        volumeLayout = rootView.findViewById(R.id.ll_volume_seek);

        // Volume setup and the player come before the button listeners, and the controls are
        // hidden last. The popup therefore opens with only the video showing until a tap.
        initVolumeControl();
        initPlayer();
        setButtonListeners();

        hideControls();

        // If the process is killed, the system does not restart the service with a null intent, so
        // the popup is not recreated empty.
        return START_NOT_STICKY;
    }

    /**
     * Builds a progressive source, used for a single file or URL, with the factory that initPlayer
     * stored.
     */
    private MediaSource createMediaSource(Uri uri) {
        ProgressiveMediaSource.Factory builder = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory());
        return builder.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Depends on a live player; onDestroy only releases it after the button handlers have called
     * this.
     */
    private void savePlaybackPosition() {
        try {
            // For example, 45,900 ms played of 120,500 ms gives 37.
            progressPercent = calculateProgressPercent(player.getCurrentPosition(), player.getDuration());
            boolean isAlreadyPlayed = false;
            VideoItem videoItem = new VideoItem();

            // The first stored entry whose getPath() contains videoUrl is updated, keeping its getId()
            // value. If there is no match, a new record is added. A null player throws here and is
            // caught below.
            for (VideoItem item : historyDb.getHistory()) {
                if (item.getPath() != null) {
                    if (item.getPath().contains(videoUrl)) {
                        isAlreadyPlayed = true;
                        videoItem.setPath(videoUrl);
                        videoItem.setPosition(player.getCurrentPosition());
                        videoItem.setId(item.getId());
                        videoItem.setPercent(progressPercent);
                        break;
                    }
                }
            }

            if (isAlreadyPlayed) {
                // A matched item goes to addHistory with the stored id; a new video goes through
                // saveItem with its path, position and percent.
                historyDb.addHistory(videoItem);
            } else {
                historyDb.saveItem(videoUrl, player.getCurrentPosition(), progressPercent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "Some error Occurs");
        }
    }

    /**
     * The volume bar's progress is used directly as the STREAM_MUSIC index. Flags 0 change the
     * volume without showing the system volume panel. Errors here are only printed, with no toast.
     */
    private void initVolumeControl() {
        try {
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // fromUser is not checked here, so the setProgress call below also reaches
                    // this line and sets the volume to the value it already has.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            if (audioManager != null) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // At volume 0 the bar keeps the progress set by the layout.
            if (savedVolume > 0)
                volumeSeekBar.setProgress(savedVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDisplayMetrics() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "Some Error Occurs");
        }
    }

    /**
     * Both values are cut to whole seconds before dividing, and the percentage is truncated. A
     * duration under 1000 ms makes dur 0: a position of 0 then gives NaN, which becomes 0, and a
     * larger position gives Infinity, which becomes Integer.MAX_VALUE.
     */
    public int calculateProgressPercent(long position, long duration) {
        double pos = (int) (position / 1000);
        double dur = (int) (duration / 1000);
        double result = (pos / dur) * 100;
        return Double.valueOf(result).intValue();
    }

    /**
     * The listener removes itself on the first global layout pass, so it records the width once
     * per call. Each onStartCommand adds a new one-shot listener.
     */
    private void measureLayoutWidth() {
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutWidth = rootView.getMeasuredWidth();
            }
        });
    }

    /**
     * Only the control layout is hidden; volumeLayout keeps its visibility from the layout.
     */
    private void hideControls() {
        controlLayout.setVisibility(View.GONE);
    }
}
