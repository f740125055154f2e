/*
 * A full-screen video player activity built on ExoPlayer. It reads the launch intent to choose a
 * single external video, a passed or private playlist, the popup playlist or the playlist saved in
 * preferences. It builds one progressive media source per entry, concatenating them when there is
 * more than one. Playback history and the saved resume mode then decide whether an item starts at
 * its default position, resumes, or waits for a prompt. Touch gestures change brightness, volume
 * or position, and taps toggle control bars that hide after four seconds. The player is released
 * on pause and stop after its window index and position are captured, and rebuilt in onStart or
 * onResume from those captured fields.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.classes.HDMXPlayerFloatingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import androidx.fragment.app.FragmentManager;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import unnamed.ToastHelper;
import com.google.android.exoplayer2.Player;
import unnamed.AdConfig;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import unnamed.NetworkChecker;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import unnamed.PathResolver;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import unnamed.AppPreferences;
import unnamed.EqualizerFragment;
import com.google.android.exoplayer2.MediaItem;
import unnamed.TimeFormatter;
import unnamed.ViewAnimator;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.util.Util;
import unnamed.AnimationListener;
import com.google.android.exoplayer2.upstream.DataSource;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import unnamed.ResumeDialogFragment;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Listens for raw touches on the player view (gestures), for item clicks from the overflow popup
 * menu, and for button clicks and the result from the resume prompt fragment.
 */
public class HDMXPlayerPlayer extends AppCompatActivity implements View.OnTouchListener, PopupMenu.OnMenuItemClickListener, ResumeDialogFragment.ClickListener, ResumeDialogFragment.ResultListener {
    public AdView adView;
    /**
     * Written by the analytics listener's repeat-mode callback and put into the bundle built in
     * openEqualizerFragment.
     */
    public int scaleMode;
    public PlaybackHistoryStore playbackHistory;
    /**
     * Window i of the built player corresponds to playlist entry i, because media sources are
     * created in list order. historyList and historyCache are snapshots of the history store,
     * taken when saving state and when deciding how to start an item.
     */
    public ArrayList<VideoItem> playlist, historyList, historyCache;
    /**
     * Set by the previous and next buttons just before playFromHistory. resumePlayback consumes
     * and clears it, then seeks to the history position.
     */
    public boolean pendingSeek;

    /**
     * Holds the id returned by findHistoryIndex, not a list position. 0 means the current path has
     * no history entry. getHistoryDuration reads the entry with this id.
     */
    public int historyIndex;
    public boolean moreMenuOpen;
    public LinearLayout adContainer;
    public AlertDialog adsDialog;
    /**
     * True for a VIEW intent or a search result. savePlaybackState clears it the first time it
     * saves, so later saves take the playlist path through savedIndex.
     */
    public boolean fromExternalVideo;
    /**
     * Position read from preferences when the activity starts without extras. onResumeChoice seeks
     * to it for that launcher start.
     */
    public long savedStartPosition;
    /**
     * ACTION_DOWN clears all three gesture flags. The first qualifying ACTION_MOVE sets at most
     * one of them, and it then stays set for the rest of that touch.
     */
    public boolean seekGesture;
    public boolean brightnessGesture;
    public boolean volumeGesture;
    /**
     * Playlist index of the item being played. The previous and next buttons change it, and every
     * seek to an item's start uses it as the window index.
     */
    public int currentIndex;
    public ExoPlayer exoPlayer;
    public PlayerView playerView;
    public TrackSelector trackSelector;
    /**
     * handler is only cleared when playback pauses. mainHandler times the info-text fade.
     * controlsHandler times the auto-hide of the control bars, so clearing it cancels only that.
     */
    public Handler handler, mainHandler = new Handler(), controlsHandler;
    public TextView positionText, durationText, infoText;
    public ImageButton nextButton, pauseButton, prevButton;
    public ImageButton fullscreenButton, playButton;
    public SeekBar progressSeekBar;
    /**
     * privateList entries have the first character of their file name dropped before titles are
     * built. fromLauncher marks a start with no extras and is cleared when the saved position is
     * first used.
     */
    public boolean lockedControls, fromLauncher = false, privateList = false;
    /**
     * While true, a tap never shows the control bars. Only the unlock button clears it.
     */
    public boolean controlsLocked;
    /**
     * Set by the orientation button. The accelerometer listener clears it on its next tilt-state
     * change, provided the controls are not locked.
     */
    public boolean orientationClickPending;
    public ImageView orientationButton;
    public TextView titleText;
    public ImageButton lockButton, unlockButton;
    public Display defaultDisplay;
    /**
     * Screen size is captured once at creation. onTouch uses it to split the screen into
     * brightness and volume halves.
     */
    public Point screenSize;
    public int screenWidth;
    public int screenHeight;
    public LinearLayout controlsLayout;
    public LinearLayout brightnessContainer;
    public LinearLayout brightnessCenterLayout;
    public ProgressBar brightnessSlider;
    public TextView brightnessPercentText;
    public TextView scaleText;
    public ProgressBar loadingBar;
    /**
     * Divisor for gesture drags. Dragging the full height changes brightness or volume by three
     * times their full range.
     */
    public float screenHeightPixels;
    /**
     * SystemClock time of the last tap. A tap within 2000 ms of the previous one cancels the
     * pending auto-hide.
     */
    public long lastTapTime = 0;
    public LinearLayout volumeContainer, topBar;
    /**
     * lastX and lastY are set only on ACTION_DOWN, so the move deltas in onTouch are measured from
     * where the finger went down, not from the previous event.
     */
    public float upX, downX, lastX, upY, downY, lastY;
    public boolean leftHalfTouch, rightHalfTouch;
    public LinearLayout volumeCenterLayout;
    /**
     * Stream volume, and brightness on a 0 to 255 scale, read when a vertical gesture starts.
     * Every later move is applied relative to these values.
     */
    public int initialVolume;
    public float initialBrightness;
    /**
     * Whole-number percent of the item watched. progressUpdater refreshes it each second, and
     * savePlaybackState stores it in the history entry.
     */
    public int progressPercent;
    public AudioManager audioManager;
    public ProgressBar volumeBar;
    public ImageView volumeIcon;
    public TextView volumeText;
    public AppPreferences appPreferences;
    /**
     * System brightness setting read in onCreate, or 0 when the setting is missing. It is only
     * used as the slider's starting value.
     */
    public int systemBrightness;
    /**
     * Wall-clock milliseconds at ACTION_DOWN. An ACTION_UP less than 150 ms later can count as a
     * tap.
     */
    public long lastTouchTime;
    public String logTag = "zzz";
    /**
     * Whether playback should continue after a rebuild. capturePlaybackState copies isPlaying into
     * it, and resetPlaybackFlags sets it to true.
     */
    public boolean needsRestore;
    /**
     * Window index captured at release. -1 means nothing was captured, and startPlayback then
     * takes the fresh-start path through playFromHistory.
     */
    public int resumeWindowIndex;
    /**
     * Captured position in milliseconds, or C.TIME_UNSET, which makes the restore seek go to the
     * window's default position.
     */
    public long resumePosition;
    /**
     * Window index of the last automatic transition, so a transition reported again for the same
     * window is not handled twice.
     */
    public int lastWindowIndex = -1;
    public RelativeLayout rootLayout;
    public ImageView moreButton, backButton;
    /**
     * Handles changes to the focus requested in requestAudioFocus2. Regaining focus restores full
     * volume and resumes. A transient loss that allows ducking only lowers the player to 0.2 and
     * keeps playing.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (exoPlayer != null) {
                        exoPlayer.setVolume(1.0f);
                        exoPlayer.setPlayWhenReady(true);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (exoPlayer != null) {
                        exoPlayer.setVolume(0.2f);
                    }
                    break;
                // Focus is lost, for example to a call. Playback pauses.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (exoPlayer != null) {
                        exoPlayer.setPlayWhenReady(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public ImageView screenshotButton;
    /**
     * Percent watched taken from the history entry. Values from 1 to 99 make playFromHistory apply
     * the saved resume mode.
     */
    public long watchedPercent;
    /**
     * Distance from the down point, rounded up with Math.ceil. Comparing the two absolute values
     * tells a vertical drag from a horizontal one.
     */
    public long deltaX, deltaY;
    /**
     * Set when the resume or start button of the resume prompt has been handled, so that
     * onResumeChoice ignores the same prompt's result.
     */
    public boolean resumeRequested;
    public boolean startResumed;
    public String videoUrl;
    public boolean fromPopup;
    public androidx.appcompat.app.AlertDialog errorDialog;
    public Bitmap imageBitmap;
    /**
     * Mirrors the prompt's checkbox. When it is true, the chosen button also stores "resume" or
     * "start" as the resume mode, so playFromHistory stops asking.
     */
    public boolean rememberChoice;
    /**
     * Step counter for the scale button. Each press increments it before applyScaleMode, so
     * presses run through 1, 2, 3 and 4, then step 4 resets it and the next press gives 1 again.
     */
    public int pendingSwitch = 0;
    /**
     * -1 until the size probe reports a size. Then 1 means taller than wide and 0 means wider than
     * or as wide as tall.
     */
    public int videoOrientation = -1;
    /**
     * Runs once per second while playing. It updates the labels and seek bar and saves position,
     * duration and percent to preferences.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (exoPlayer != null) {
                    if (progressSeekBar != null && exoPlayer.isPlaying()) {
                        long duration = exoPlayer.getDuration();
                        long position = exoPlayer.getCurrentPosition();
                        appPreferences.setSavedPosition(position);
                        positionText.setText(formatTime(position));
                        durationText.setText(formatTime(duration));
                        // Seek bar progress is in milliseconds, matching the max set from the
                        // duration when the player becomes ready or its timeline changes.
                        progressSeekBar.setProgress((int) exoPlayer.getCurrentPosition());
                        appPreferences.setLastDuration(formatTime(duration));
                        appPreferences.setLastPosition(formatTime(position));
                        progressPercent = calculateProgressPercent(position, duration);
                    }
                    // The loop reschedules itself only while playing, so a pause ends it. The
                    // ready-state callback in attachPlayerListeners posts it again.
                    if (exoPlayer.isPlaying()) {
                        progressSeekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(HDMXPlayerPlayer.this, "Some Error Occurs");
            }
        }
    };
    /**
     * Set only by applyOrientationSetting for the "automatic" setting. While true,
     * hideOrientationButton and the tap handler keep the orientation button hidden.
     */
    public boolean autoOrientation;
    public String orientationSetting;
    public int orientation;
    public String resolvedPath;
    public boolean pauseAdsEnabled = false;
    /**
     * Set when the overlay-permission settings screen is opened. onResume clears it and checks the
     * permission once the user returns.
     */
    public boolean overlayPermissionPending;
    /**
     * Window index recorded on every player state change. savePlaybackState uses it to pick the
     * playlist entry whose history is written.
     */
    public int savedIndex;
    public DataSource.Factory dataSourceFactory;
    /**
     * Kept in a field so that onDestroy can unregister the same listener object.
     */
    public SensorEventListener shakeListener;

    /**
     * Static, so its value outlives this activity instance. It is set to 1 when the user leaves
     * through Back.
     */
    public static int exitFlag;

    /**
     * The call order matters. initializeFields creates the preferences object that
     * restoreBrightness and parseIntent need, and bindViews must run before anything touches a
     * view. No player is built here. onStart or onResume does that. An exception anywhere stops
     * the remaining steps and shows a toast.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hdmxplayeractivity_player);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
            // The banner is only created when a network is available. Otherwise adView stays null,
            // and both the pause-ad dialog and onDestroy skip it.
            if (NetworkChecker.isConnected(this)) {
                adView = new AdView(this, AdConfig.BANNER_ID, AdSize.RECTANGLE_HEIGHT_250);
                adView.loadAd();
            }
            loadBrightness();
            requestAudioFocus2();
            initScreenSize();
            bindViews();
            initializeFields();
            restoreBrightness();
            hideOrientationButton();
            updateBrightnessSlider();
            parseIntent();
            setupClickListeners();
            this.registerShakeSensor();
            this.resetPlaybackFlags();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }


    /**
     * Reapplies the brightness that the last brightness gesture stored in preferences, so it
     * carries over to new sessions.
     */
    public final void restoreBrightness() {
        if (appPreferences.hasBrightnessValue())
            applyBrightnessFromString(appPreferences.getBrightnessValue());
    }

    /**
     * Shows the system value read by loadBrightness. The first brightness gesture replaces it with
     * a percentage from 1 to 100.
     */
    public final void updateBrightnessSlider() {
        brightnessSlider.setProgress(systemBrightness);
    }

    /**
     * Makes the next startPlayback ignore any captured position and start through playFromHistory.
     * It runs at creation and after a player error.
     */
    public final void resetPlaybackFlags() {
        needsRestore = true;
        resumeWindowIndex = -1;
        resumePosition = C.TIME_UNSET;
    }

    public final void hideOrientationButton() {
        if (autoOrientation)
            orientationButton.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the bars and the orientation button are all VISIBLE. Any mixed state
     * returns false, including bars visible while automatic orientation keeps the button GONE. In
     * that case a tap shows the bars again instead of hiding them.
     */
    @SuppressLint("WrongConstant")
    public final boolean areControlsShown() {
        if (controlsLayout.getVisibility() == View.GONE && topBar.getVisibility() == View.GONE && orientationButton.getVisibility() == View.GONE)
            return false;
        return controlsLayout.getVisibility() == View.VISIBLE && topBar.getVisibility() == View.VISIBLE && orientationButton.getVisibility() == View.VISIBLE;
    }

    public final void setupClickListeners() {
        // The play button resumes playback through showControlsNow and swaps in the pause button.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showControlsNow();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playPreviousItem();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pausePlayerAndShowControls();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playNextItem();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Advances the scale step before applying it, so the first press uses step 1
                // (fill).
                HDMXPlayerPlayer.this.pendingSwitch = HDMXPlayerPlayer.this.pendingSwitch + 1;
                applyScaleMode(pendingSwitch);
            }
        });
        orientationButton.setOnClickListener(new View.OnClickListener() {
            // Reads the current configuration and requests the opposite fixed orientation. For an
            // undefined orientation nothing is requested, but the pending flag is still set.
            public void onClick(View view) {
                HDMXPlayerPlayer.this.updateOrientation();
                HDMXPlayerPlayer.this.orientationClickPending = true;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    HDMXPlayerPlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                HDMXPlayerPlayer.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only on user drags, so the progressUpdater's own setProgress calls do not
            // seek. Progress is in milliseconds, so it is passed straight to seekTo.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
                if (z && exoPlayer != null) {
                    exoPlayer.seekTo(progress);
                }
            }
        });
        playerView.setOnTouchListener(this);
        // Locking hides the bars and the screenshot and orientation buttons and shows the unlock
        // button. While locked, taps cannot bring the bars back.
        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HDMXPlayerPlayer.this.unlockButton.setVisibility(View.VISIBLE);
                HDMXPlayerPlayer.this.controlsLocked = true;
                HDMXPlayerPlayer.this.topBar.setVisibility(View.GONE);
                HDMXPlayerPlayer.this.controlsLayout.setVisibility(View.GONE);
                HDMXPlayerPlayer.this.lockButton.setImageResource(R.drawable.ic_lock);
                HDMXPlayerPlayer.this.screenshotButton.setVisibility(View.GONE);
                HDMXPlayerPlayer.this.orientationButton.setVisibility(View.GONE);
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                unlockButton.setVisibility(View.GONE);
                controlsLocked = false;
                topBar.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                screenshotButton.setVisibility(View.VISIBLE);
                orientationButton.setVisibility(View.VISIBLE);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen item is handled in onMenuItemClick, which this activity registers as
                // the popup's listener.
                moreMenuOpen = true;
                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(HDMXPlayerPlayer.this, R.style.PopupMenu), view);
                popupMenu.setOnMenuItemClickListener(HDMXPlayerPlayer.this);
                popupMenu.getMenuInflater().inflate(R.menu.hdmxplayermenu, popupMenu.getMenu());
                popupMenu.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run before parseIntent and restoreBrightness, which read appPreferences. The handlers
     * are created on the main thread, so their runnables run on the UI thread.
     */
    public final void initializeFields() {
        appPreferences = new AppPreferences(this);
        playlist = new ArrayList<>();
        playbackHistory = new PlaybackHistoryStore(this);
        historyList = new ArrayList<>();
        getWindow();
        handler = new Handler();
        controlsHandler = new Handler();
    }

    /**
     * Result callback from the resume prompt, with a choice string this method does not inspect. A
     * launcher start resumes at the saved preference position. Anything else starts the current
     * item at its default position.
     */
    @Override
    public void onResumeChoice(String choice) {
        try {
            // Once either the resume or the start button has been handled, the result of that
            // prompt is ignored. showResumeDialog clears both flags for each new prompt.
            if (resumeRequested || startResumed) {
                return;
            }

            if (fromLauncher) {
                fromLauncher = false;
                if (exoPlayer != null) {
                    seekAndPlay(currentIndex, savedStartPosition);
                }
                return;
            }

            if (exoPlayer != null) {
                seekAndPlay(currentIndex, C.TIME_UNSET);
            }


        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    /**
     * Chooses the playback source. A VIEW intent with a type takes its path from PathResolver.
     * Otherwise the FROM extra picks a list. With no extras at all, the last saved list, index and
     * position are used.
     */
    public final void parseIntent() {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            Uri data = intent.getData();
            // Only video MIME types are accepted. If the resolver returns null, neither the flag
            // nor the URL is set, and the empty list from initializeFields leaves startPlayback
            // with nothing to play. A VIEW intent with no type falls through to the extras branch.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (Intent.ACTION_VIEW.equals(action) && type.startsWith("video/")) {
                    resolvedPath = PathResolver.resolve(this, data);
                    if (resolvedPath != null) {
                        fromExternalVideo = true;
                        videoUrl = resolvedPath;
                    }
                }
            } else {
                if (getIntent().getExtras() != null) {
                    String whichType = getIntent().getStringExtra("FROM");
                    // FROM is compared case-insensitively. A missing or unknown value only shows
                    // an error toast and loads nothing.
                    if (whichType != null && whichType.equalsIgnoreCase("videoList")) {
                        privateList = false;
                        currentIndex = getIntent().getIntExtra("video_position", 0);
                        // The list comes from the intent as a parcelable extra and can be null if
                        // it is absent. startPlayback checks for null and an empty list before
                        // using it.
                        playlist = getIntent().getParcelableArrayListExtra("video_list");
                        savedIndex = currentIndex;
                    } else {
                        if (whichType != null && whichType.equalsIgnoreCase("popUp")) {
                            fromPopup = true;
                            privateList = false;
                            // A return from the popup player reloads the list saved in preferences
                            // and takes the index from the service's own extra.
                            playlist = appPreferences.getVideoList();
                            currentIndex = getIntent().getIntExtra("video_position_service", 0);

                        } else {
                            if (whichType != null && whichType.equalsIgnoreCase("main_search")) {
                                fromExternalVideo = true;
                                privateList = false;
                                videoUrl = getIntent().getStringExtra("video_url_search");

                            } else {
                                if (whichType != null && whichType.equalsIgnoreCase("private_list")) {
                                    privateList = true;
                                    currentIndex = getIntent().getIntExtra("video_position_private", 0);
                                    playlist = getIntent().getParcelableArrayListExtra("video_list_private");
                                    savedIndex = currentIndex;
                                } else {
                                    ToastHelper.showError(this, getString(R.string.some_error));
                                }
                            }
                        }

                    }
                } else {
                    // Started without extras: continue the last saved playlist
                    fromLauncher = true;
                    // All three values come from the state that startPlayback and progressUpdater
                    // last saved.
                    currentIndex = appPreferences.getSavedIndex();
                    playlist = appPreferences.getVideoList();
                    savedStartPosition = appPreferences.getSavedPosition();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");

        }
    }

    /**
     * The size is captured once. onTouch swaps in the height when the display reports ROTATION_90.
     */
    public final void initScreenSize() {
        defaultDisplay = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        defaultDisplay.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        updateDisplayMetrics();
    }

    /**
     * Only screenHeightPixels is kept. It scales the brightness and volume drags in onTouch.
     */
    public final void updateDisplayMetrics() {
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        screenHeightPixels = this.getResources().getDisplayMetrics().heightPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Both millisecond values are passed to TimeFormatter as strings and joined as "position /
     * duration" for the seek overlay.
     */
    public final String formatPositionDuration(long position, long duration) {
        return TimeFormatter.format(position + "") + " / " + TimeFormatter.format(duration + "");
    }


    /**
     * Pauses and swaps the buttons. The pause-ad dialog opens only when a banner exists, has not
     * been invalidated, and pauseAdsEnabled is true.
     */
    public final void pausePlayerAndShowControls() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            exoPlayer.setPlayWhenReady(false);
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
        if (adView != null && !adView.isAdInvalidated() && pauseAdsEnabled)
            showAdsDialog();
    }


    /**
     * Prepares a separate MediaPlayer on the calling thread only to learn the video's size. The
     * size listener classifies the video, for example 720x1280 gives 1 and 1080x1080 gives 0, and
     * then applies the orientation setting. If setting the source or preparing fails, the player
     * is released and nothing changes.
     */
    public void prepareVideoSize(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (width < height)
                        videoOrientation = 1;
                    else
                        videoOrientation = 0;
                    applyOrientationSetting();
                    // The player was only needed for the size.
                    mp.release();
                }
            });
        } catch (Exception e) {
            mp.release();
            return;
        }

    }

    public final void updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * The history of the item being left is saved before moving. The previous window is then set
     * up paused at its default position, and playFromHistory decides whether it resumes. At index
     * 0 the call does nothing.
     */
    public final void playPreviousItem() {
        if (exoPlayer != null) {
            if (currentIndex > 0) {
                savePlaybackState();
                pendingSeek = true;
                exoPlayer.seekTo(currentIndex - 1, C.TIME_UNSET);
                exoPlayer.setPlayWhenReady(false);
                currentIndex--;
                playFromHistory();
            }
        }

    }

    /**
     * Works like playPreviousItem in the other direction. With three items, index 2 is the last,
     * so the call does nothing.
     */
    public final void playNextItem() {
        if (playlist != null) {
            if (exoPlayer != null) {
                if (currentIndex < playlist.size() - 1) {
                    savePlaybackState();
                    pendingSeek = true;
                    exoPlayer.seekTo(currentIndex + 1, C.TIME_UNSET);
                    exoPlayer.setPlayWhenReady(false);
                    currentIndex++;
                    playFromHistory();
                }
            }
        }
    }

    /**
     * Resumes playback and shows the pause button. It is used by the play button and after the
     * screenshot preview closes.
     */
    public final void showControlsNow() {
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        if (exoPlayer != null && !exoPlayer.isPlaying())
            exoPlayer.setPlayWhenReady(true);
    }

    /**
     * State is captured before release so the next startPlayback can restore it. Setting the field
     * to null is what makes onResume rebuild the player and makes a second release do nothing.
     */
    public final void releasePlayer() {
        if (exoPlayer != null) {
            capturePlaybackState();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Removes, in place, entries whose view type is 2 or 3. The index only advances when an entry
     * is kept, so adjacent matches are not skipped: types [1,2,3,1] become [1,1]. A list of one
     * entry is left unchanged.
     */
    public final void removeInvalidEntries() {
        try {
            if (playlist != null && playlist.size() > 1) {
                for (int g = 0; g < playlist.size(); ) {
                    if (playlist.get(g).getViewType() == 2)
                        playlist.remove(g);
                    else if (playlist.get(g).getViewType() == 3)
                        playlist.remove(g);
                    else
                        g++;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Some error occurs remove", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs for the "resume" mode and for the prompt's resume button.
     */
    public final void resumePlayback() {
        try {
            // This flag makes onResumeChoice ignore its prompt's result. The branches are checked in
            // priority order. A launcher start uses the saved preference position. A step, a popup
            // or an external video uses the history position. Anything else uses the playlist
            // entry's own position.
            resumeRequested = true;
            if (fromLauncher) {
                fromLauncher = false;
                seekAndPlay(currentIndex, appPreferences.getSavedPosition());
            } else if (pendingSeek) {
                pendingSeek = false;
                seekAndPlay(currentIndex, getHistoryDuration());
            } else if (fromPopup) {
                fromPopup = false;
                seekAndPlay(currentIndex, getHistoryDuration());
            } else if (fromExternalVideo) {
                seekAndPlay(currentIndex, getHistoryDuration());
            } else if (playlist != null && !playlist.isEmpty()) {
                seekAndPlay(currentIndex, playlist.get(currentIndex).getPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * Requires a built player. It also reveals rootLayout, which playFromHistory hides while it
     * decides how to start.
     */
    public final void seekAndPlay(int index, long position) {
        exoPlayer.seekTo(index, position);
        exoPlayer.setPlayWhenReady(true);
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Watches the accelerometer's y axis at game rate (delay constant 1). An absolute y of at
     * least 6.5 m/s² gives state 0, for example 9.8 with gravity along the device's long edge.
     * Anything less, such as lying flat, gives state 1. Each state change clears a pending
     * orientation click unless the controls are locked.
     */
    public final void registerShakeSensor() {
        try {
            SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.registerListener(shakeListener = new SensorEventListener() {
                    public int lastState = -1;

                    public void onSensorChanged(SensorEvent event) {
                        float[] fArr = event.values;
                        if (fArr[1] >= 6.5d || fArr[1] <= -6.5d) {

                            if (this.lastState != 0) {

                                if (!HDMXPlayerPlayer.this.controlsLocked && HDMXPlayerPlayer.this.orientationClickPending) {
                                    HDMXPlayerPlayer.this.orientationClickPending = false;
                                }
                                this.lastState = 0;
                            }
                        } else if (this.lastState != 1) {

                            if (!HDMXPlayerPlayer.this.controlsLocked && HDMXPlayerPlayer.this.orientationClickPending) {
                                HDMXPlayerPlayer.this.orientationClickPending = false;
                            }
                            this.lastState = 1;
                        }
                    }

                    public void onAccuracyChanged(Sensor sensor, int i) {
                    }
                }, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * Always returns true, so the player view never sees these touches. Down records the start, up
     * handles taps and hides the gesture overlays, and move applies the gesture chosen for the
     * touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            float currentX = event.getX();
            float currentY = event.getY();
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchTime = Calendar.getInstance().getTimeInMillis();
                    downX = event.getX();
                    downY = event.getY();
                    lastX = currentX;
                    lastY = currentY;
                    volumeGesture = false;
                    brightnessGesture = false;
                    seekGesture = false;
                    // Left half of the screen controls brightness, right half controls volume
                    int width = HDMXPlayerPlayer.this.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 ? HDMXPlayerPlayer.this.screenHeight : HDMXPlayerPlayer.this.screenWidth;
                    // Only ROTATION_90 swaps in screenHeight. Other rotations split at half of
                    // screenWidth.
                    if (event.getX() >= (float) (width / 2)) {
                        leftHalfTouch = false;
                        rightHalfTouch = true;
                    } else {
                        leftHalfTouch = true;
                        rightHalfTouch = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    upY = event.getY();
                    float abs = downX - upX;
                    float absY = downY - upY;
                    long lastTouch = Calendar.getInstance().getTimeInMillis() - lastTouchTime;
                    // Lifting the finger always hides the brightness and volume overlays,
                    // whichever gesture ran.
                    brightnessContainer.setVisibility(View.GONE);
                    brightnessCenterLayout.setVisibility(View.GONE);
                    volumeCenterLayout.setVisibility(View.GONE);
                    volumeContainer.setVisibility(View.GONE);
                    // A short tap toggles the controls
                    if (Math.abs(abs) <= Math.abs(absY) && lastTouch < 150) {
                        // The movement must be no more horizontal than vertical, and a touch with
                        // no movement passes because 0 <= 0.
                        if (SystemClock.elapsedRealtime() - lastTapTime < 2000) {
                            cancelHideControls();
                        }
                        if (areControlsShown()) {
                            controlsLayout.setVisibility(View.GONE);
                            topBar.setVisibility(View.GONE);
                            orientationButton.setVisibility(View.GONE);
                            screenshotButton.setVisibility(View.GONE);
                        } else if (!controlsLocked) {
                            controlsLayout.setVisibility(View.VISIBLE);
                            topBar.setVisibility(LinearLayout.VISIBLE);
                            screenshotButton.setVisibility(View.VISIBLE);
                            if (!autoOrientation)
                                orientationButton.setVisibility(View.VISIBLE);
                            hideControlsDelayed();
                        }
                        lastTapTime = SystemClock.elapsedRealtime();
                    }
                    break;


                case MotionEvent.ACTION_MOVE:
                    // Offsets from the down point, rounded up, compared below to tell vertical
                    // drags from horizontal ones.
                    deltaX = (long) Math.ceil(event.getX() - downX);
                    deltaY = (long) Math.ceil(event.getY() - downY);

                    // lastX and lastY are still the down point here, so dX and distanceX are the
                    // total horizontal offset of this touch.
                    float dX = currentX - lastX;
                    float dXabs = Math.abs(dX);
                    float dY = currentY - lastY;
                    float dYabs = Math.abs(dY);
                    float distanceX = event.getX() - lastX;

                    // A gesture is picked once per touch. Once the finger is more than 80 px from
                    // the down point on either axis, none can start. Equal horizontal and vertical
                    // offsets pick nothing.
                    if (!volumeGesture && !brightnessGesture && !seekGesture && dXabs <= 80 && dYabs <= 80 && Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (leftHalfTouch) {
                            brightnessGesture = true;
                            float windowBrightness = getWindow().getAttributes().screenBrightness;
                            // A negative window brightness means the window follows the system. In
                            // that case the 0 to 255 system setting is the base. If the setting is
                            // missing, the previous base is kept.
                            if (windowBrightness < 0.0f) {
                                try {
                                    initialBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                } catch (Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                initialBrightness = windowBrightness * 255.0f;
                            }
                        } else if (rightHalfTouch) {
                            volumeGesture = true;
                            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    } else if (!volumeGesture && !brightnessGesture && !seekGesture && dXabs <= 80 && dYabs <= 80 && Math.abs(deltaX) > Math.abs(deltaY)) {
                        seekGesture = true;
                    }
                    // The horizontal offset in pixels is added as milliseconds on every move
                    // event. With the finger 40 px right of the down point, each event moves
                    // playback 40 ms forward. Returning here skips the brightness and volume code.
                    if (seekGesture) {
                        if (distanceX >= 0) {
                            seekForward(distanceX);
                        } else {
                            seekBackward(distanceX);
                        }
                        return true;
                    }

                    if (brightnessGesture) {
                        // Dragging up gives a negative dY and raises brightness. On a 2000 px
                        // screen, dragging up 400 px gives 400*765/2000 = 153, and with a base of
                        // 100 the window gets 253/255 ≈ 0.99. A result at or below zero is set to
                        // 0.01 rather than 0.
                        int deltaBrig = (int) (-dY * 255.0f * 3.0f / screenHeightPixels);
                        WindowManager.LayoutParams attributes = getWindow().getAttributes();
                        if ((initialBrightness + deltaBrig) / 255.0f >= 1.0f) {
                            attributes.screenBrightness = 1.0f;
                        } else if ((initialBrightness + deltaBrig) / 255.0f <= 0.0f) {
                            attributes.screenBrightness = 0.01f;
                        } else {
                            attributes.screenBrightness = (initialBrightness + deltaBrig) / 255.0f;
                        }
                        // Stored as delta and base so that restoreBrightness can rebuild the same
                        // level on the next start.
                        appPreferences.setBrightnessValue(deltaBrig + "//" + initialBrightness);
                        brightnessContainer.setVisibility(View.VISIBLE);
                        brightnessCenterLayout.setVisibility(View.VISIBLE);
                        getWindow().setAttributes(attributes);
                        // The same drag as a percentage: 100*100/255 ≈ 39.2 plus 400*300/2000 = 60
                        // gives 99, clamped to 1 to 100.
                        int brightness2 = (int) (initialBrightness * 100.0f / 255.0f + -dY * 3.0f * 100.0f / screenHeightPixels);
                        if (brightness2 > 100)
                            brightness2 = 100;
                        else if (brightness2 < 1)
                            brightness2 = 1;
                        brightnessSlider.setProgress(brightness2);
                        brightnessPercentText.setText(MessageFormat.format(" {0}", brightness2));
                    }

                    if (volumeGesture) {
                        volumeCenterLayout.setVisibility(View.VISIBLE);
                        float deltaVol = -dY;
                        int volume1 = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // With a maximum of 15, a 2000 px screen and a 400 px upward drag:
                        // 400*15*3/2000 = 9 steps, so a starting volume of 5 becomes 14.
                        int volume2 = (int) (deltaVol * volume1 * 3.0f / screenHeightPixels) + initialVolume;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume2, 0);
                        // The percentage uses integer division for the start value: 5*100/15 = 33,
                        // plus 60 for the drag, giving 93. It is then clamped to 0 to 100.
                        int volume3 = (int) (initialVolume * 100 / volume1 + deltaVol * 3.0f * 100.0f / screenHeightPixels);
                        volumeContainer.setVisibility(View.VISIBLE);
                        if (volume3 > 100) volume3 = 100;
                        else if (volume3 < 0) volume3 = 0;
                        // Below 1 percent, the mute icon is shown and the number is hidden.
                        if (volume3 < 1) {
                            volumeIcon.setImageResource(R.drawable.ic_volume_mute);
                            volumeText.setVisibility(View.GONE);
                        } else if (volume3 >= 1) {
                            volumeIcon.setImageResource(R.drawable.ic_volume);
                            volumeText.setVisibility(View.VISIBLE);
                        }
                        exoPlayer.setVolume(volume3);
                        volumeText.setText(MessageFormat.format(" {0}", volume3));
                        volumeBar.setProgress(volume3);

                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
        return true;
    }


    /**
     * Seeks only when the target does not pass the duration. The overlay still shows the computed
     * target either way.
     */
    public final void seekForward(float distanceX) {
        Log.e(logTag, "goForward: forword");
        if (exoPlayer != null) {
            long g = (long) (exoPlayer.getCurrentPosition() + distanceX);
            if (g <= exoPlayer.getDuration()) {
                exoPlayer.seekTo(g);
            }
            showInfoText(formatPositionDuration(g, exoPlayer.getDuration()));
        }
    }

    /**
     * Seeks only when the target is not before 0. The overlay shows the computed target
     * regardless.
     */
    public final void seekBackward(float distanceX) {
        Log.e(logTag, "goBackward: back");
        if (exoPlayer != null) {
            long d = (long) (exoPlayer.getCurrentPosition() + distanceX);
            if (d >= 0) {
                exoPlayer.seekTo(d);
            }
            showInfoText(formatPositionDuration(d, exoPlayer.getDuration()));
        }
    }

    /**
     * Each call clears every pending runnable on mainHandler. During continuous seeking the text
     * therefore stays fully visible, and it fades over 200 ms only 500 ms after the last update,
     * then becomes GONE.
     */
    @SuppressLint("WrongConstant")
    public void showInfoText(String formattedText) {

        infoText = findViewById(R.id.tv_info_1);
        infoText.setVisibility(View.VISIBLE);
        infoText.setAlpha(1);
        infoText.setText(formattedText);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                ViewAnimator.Builder create = ViewAnimator.animate((View) HDMXPlayerPlayer.this.infoText).builder();
                create.alpha(0.0f);
                create.duration(200);
                create.setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        HDMXPlayerPlayer.this.infoText.setVisibility(View.GONE);
                    }
                });
            }
        }, 500);

    }


    /**
     * A new handler is used for each call, so earlier hides are not cancelled. After quick
     * repeated presses the label can disappear less than one second after the last one.
     */
    public final void hideScaleTextDelayed() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                HDMXPlayerPlayer.this.scaleText.setVisibility(View.GONE);
            }
        }, 1000);
    }

    // Cycles the player's resize mode on each press of the scale button
    @SuppressLint("WrongConstant")
    public final void applyScaleMode(int step) {
        // Steps 1 to 4 select fill, fixed height, zoom and fixed width. Step 4 and the default
        // case reset the counter, so the next press starts over at fill.
        switch (step) {
            case 1:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_fill);
                hideScaleTextDelayed();
                break;
            case 2:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_crop);
                hideScaleTextDelayed();
                break;
            case 3:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                // The frame is stretched to the surface.
                exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_stretch);
                hideScaleTextDelayed();
                break;
            case 4:
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                scaleText.setVisibility(View.VISIBLE);
                scaleText.setText(R.string.scale_FIT);
                hideScaleTextDelayed();
                pendingSwitch = 0;
                break;
            default:
                try {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    scaleText.setVisibility(View.VISIBLE);
                    scaleText.setText(R.string.scale_FIT);
                    hideScaleTextDelayed();
                    pendingSwitch = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showError(this, "Some Error Occurs");
                }
                break;
        }
    }

    /**
     * Hides the bars after 4000 ms. Posts are not deduplicated. cancelHideControls, called on a
     * quick second tap, is the only thing that clears them.
     */
    public final void hideControlsDelayed() {
        controlsHandler.postDelayed(new Runnable() {
            public void run() {
                controlsLayout.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                orientationButton.setVisibility(View.GONE);
                screenshotButton.setVisibility(View.GONE);
            }
        }, 4000);
    }

    /**
     * Clears every runnable on controlsHandler. That handler only carries the auto-hide, so
     * nothing else is lost.
     */
    public final void cancelHideControls() {
        if (controlsHandler != null) {
            controlsHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hands the current window's path, its position in milliseconds and its index to the floating
     * service, then closes this activity. For an external video, the one-item playlist built in
     * startPlayback supplies the path.
     */
    public final void startFloatingService() {
        try {
            Intent intent = new Intent(HDMXPlayerPlayer.this, HDMXPlayerFloatingService.class);
            intent.putExtra("video_url", playlist.get(exoPlayer.getCurrentWindowIndex()).getPath());
            intent.putExtra("video_duration", exoPlayer.getCurrentPosition());
            intent.putExtra("v_position", exoPlayer.getCurrentWindowIndex());
            startService(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * "automatic" enables automatic mode. "landscape" follows the video's own shape, so a
     * taller-than-wide video is shown in portrait. Any other value requests nothing.
     */
    public final void applyOrientationSetting() {
        orientationSetting = appPreferences.getOrientationSetting();
        if (orientationSetting.equalsIgnoreCase("automatic")) {
            autoOrientation = true;
        } else if (orientationSetting.equalsIgnoreCase("landscape")) {
            if (videoOrientation == 1) {
                setPortraitOrientation();

            } else if (videoOrientation == 0) {
                setLandscapeOrientation();
            }
        }

    }

    public final void setLandscapeOrientation() {
        Log.d(logTag, "getOrientationFromShared: " + videoOrientation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public final void setPortraitOrientation() {
        Log.d(logTag, "getOrientationFromShared: por" + videoOrientation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Reads the position stored in the history entry whose id playFromHistory last found.
     */
    public final long getHistoryDuration() {
        return playbackHistory.getItem(historyIndex).getPosition();
    }

    /**
     * Resolves the path from the player's current window, which matches the playlist index because
     * the sources are built in list order.
     */
    public final String getCurrentVideoPath() {
        return playlist.get(exoPlayer.getCurrentWindowIndex()).getPath();
    }

    public final void startPlayback() {
        try {
            if (fromExternalVideo) {
                // The factories must exist before buildMediaSource and the player builder use
                // them.
                initPlayerFactories();
                if (videoUrl != null) {
                    prepareVideoSize(videoUrl);
                    MediaSource m = buildMediaSource(Uri.parse(videoUrl));
                    exoPlayer = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
                    playerView.setPlayer(exoPlayer);
                    VideoItem e = new VideoItem();
                    e.setPath(videoUrl);
                    // The playlist becomes the external file alone and is saved. This lets code that
                    // indexes the playlist by window index also work for a single external video,
                    // and a rebuild in a later onStart does not add it again.
                    playlist.clear();
                    playlist.add(e);
                    appPreferences.saveVideoList(playlist);
                    // The flags are resetPosition true and resetState false. An external video
                    // never restores captured state, so playFromHistory decides where it starts.
                    exoPlayer.prepare(m, true, false);
                    playFromHistory();
                    attachPlayerListeners();

                }
            } else {
                if (playlist != null && !playlist.isEmpty()) {
                    // Invalid entries are removed before sizing the array, so that source i and
                    // window i both refer to playlist entry i.
                    removeInvalidEntries();
                    initPlayerFactories();
                    MediaSource[] mediaSource = new MediaSource[playlist.size()];
                    // Saving the list lets a later start without extras continue from it.
                    appPreferences.saveVideoList(playlist);
                    prepareVideoSize(playlist.get(currentIndex).getPath());
                    for (int i = 0; i < playlist.size(); i++) {
                        mediaSource[i] = buildMediaSource(Uri.parse(playlist.get(i).getPath()));
                    }
                    // A single entry is used directly. Several entries are concatenated into one
                    // timeline of windows.
                    MediaSource m = mediaSource.length == 1 ? mediaSource[0] : new ConcatenatingMediaSource(mediaSource);
                    exoPlayer = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
                    playerView.setPlayer(exoPlayer);
                    // Restore the state captured when the player was released
                    if (resumeWindowIndex != -1) {
                        // The seek is issued before prepare, and resetPosition is false so the
                        // seek survives. Playback continues only if it was playing at release.
                        // playFromHistory is skipped, so a restore never shows the resume prompt.
                        exoPlayer.seekTo(resumeWindowIndex, resumePosition);
                        exoPlayer.prepare(m, false, false);
                        exoPlayer.setPlayWhenReady(needsRestore);
                        attachPlayerListeners();
                    } else {
                        // Fresh start: the chosen item is queued at its default position, and
                        // playFromHistory then applies the resume rules.
                        exoPlayer.seekTo(currentIndex, C.TIME_UNSET);
                        exoPlayer.prepare(m, false, false);
                        playFromHistory();
                        attachPlayerListeners();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");

        }
    }

    /**
     * New instances are created for each build, because every build makes a new player.
     */
    public final void initPlayerFactories() {
        trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "SongShakes"), DefaultBandwidthMeter.getSingletonInstance(this));
    }

    /**
     * A negative position is raised to 0. A non-seekable item stores C.TIME_UNSET, so the restore
     * seek goes to the default position.
     */
    public final void capturePlaybackState() {
        needsRestore = exoPlayer.isPlaying();
        resumeWindowIndex = exoPlayer.getCurrentWindowIndex();
        resumePosition = exoPlayer.isCurrentMediaItemSeekable() ? Math.max(0L, exoPlayer.getCurrentPosition()) : C.TIME_UNSET;
    }

    public final void playFromHistory() {
        try {
            // The player stays hidden until a path below calls seekAndPlay or shows it again. In
            // "Ask" mode it stays hidden until a prompt button or the prompt's result starts
            // playback.
            rootLayout.setVisibility(View.INVISIBLE);
            String videoPath = null;
            historyCache = playbackHistory.getHistory();
            if (fromExternalVideo) {
                historyIndex = findHistoryIndex(historyCache, videoUrl);
                videoPath = videoUrl;
            } else if (playlist != null && !playlist.isEmpty()) {
                videoPath = playlist.get(currentIndex).getPath();
                historyIndex = findHistoryIndex(historyCache, videoPath);
            }
            // Id 0 means the path has no history entry, so the percent is taken as 0. For example
            // 45 applies the resume mode, while 0 or 100 starts at the default position.
            watchedPercent = historyIndex != 0 ? playbackHistory.getItem(historyIndex).getPercent() : 0L;
            // A partly watched video is started, resumed or asked about depending on the saved mode
            if (watchedPercent > 0 && watchedPercent < 100) {
                if (appPreferences.getResumeMode().equalsIgnoreCase("start")) {
                    if (exoPlayer != null) {
                        exoPlayer.seekTo(currentIndex, C.TIME_UNSET);
                        exoPlayer.setPlayWhenReady(true);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                } else if (appPreferences.getResumeMode().equalsIgnoreCase("resume")) {
                    resumePlayback();
                } else if (appPreferences.getResumeMode().equalsIgnoreCase("Ask")) {
                    showResumeDialog(videoPath);
                }
            } else {
                exoPlayer.seekTo(currentIndex, C.TIME_UNSET);
                exoPlayer.setPlayWhenReady(true);
                rootLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * The title is cut at the first dot, so "clip.part1.mp4" becomes "clip". A name with no dot is
     * used whole.
     */
    public final String titleOf(String name) {
        return name.contains(".") ? name.substring(0, name.indexOf(".")) : name;
    }

    /**
     * For a private list, the first character of the file name is dropped, so "xclip.mp4" becomes
     * "clip.mp4" and then the title "clip". Other lists use the current window's file name.
     */
    public final void showResumeDialog(String videoUrl) {
        String formattedName;
        Bundle args = new Bundle();
        try {
            if (privateList)
                formattedName = new File(videoUrl).getName().substring(1);
            else
                formattedName = new File(playlist.get(exoPlayer.getCurrentWindowIndex()).getPath()).getName();
            args.putString("video_title", titleOf(formattedName));
            FragmentManager fragmentManager = getSupportFragmentManager();
            ResumeDialogFragment dialog = new ResumeDialogFragment();
            dialog.setArguments(args);
            resumeRequested = startResumed = false;
            dialog.show(fragmentManager, "dialog_resume");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some error occurs");
        }
    }

    /**
     * Works in whole seconds, with truncation: 90,500 ms of 181,000 ms gives 90/181 ≈ 0.497, which
     * is 49. With a duration under one second the divisor is 0, and double division gives NaN (0)
     * or Infinity (Integer.MAX_VALUE) instead of throwing.
     */
    public int calculateProgressPercent(long position, long duration) {
        return java.lang.Double.valueOf((((double) ((int) (position / 1000))) / ((int) (duration / 1000))) * 100.0d).intValue();
    }

    /**
     * Builds a progressive source with the default extractors over dataSourceFactory, so
     * initPlayerFactories must have run first.
     */
    public final MediaSource buildMediaSource(Uri uri) {
        ProgressiveMediaSource.Factory builder;
        DefaultExtractorsFactory m = new DefaultExtractorsFactory();
        builder = new ProgressiveMediaSource.Factory(dataSourceFactory, m);
        return builder.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Returns the id of the first entry whose path matches exactly, not its position in the list.
     * It returns 0 when there is no match, and callers treat 0 as no history.
     */
    public int findHistoryIndex(ArrayList<VideoItem> historyCache, String videoPath) {
        for (VideoItem historyItem : historyCache) {
            if (historyItem.getPath().equals(videoPath)) {
                return historyItem.getId();
            }
        }
        return 0;
    }

    /**
     * Writes path, current position and progressPercent to the history store. An external video is
     * saved under its URL and clears the external flag. A playlist item is saved under the entry
     * at savedIndex, the last window index reported by the player.
     */
    public final void savePlaybackState() {
        try {
            historyList = playbackHistory.getHistory();
            VideoItem s = new VideoItem();
            if (fromExternalVideo) {
                fromExternalVideo = false;
                for (VideoItem historyItem : historyList) {
                    if (historyItem.getPath() != null && historyItem.getPath().equals(videoUrl)) {
                        s.setPath(videoUrl);
                        s.setPosition(exoPlayer.getCurrentPosition());
                        s.setId(historyItem.getId());
                        s.setPercent(progressPercent);
                        break;
                    }
                }
                playbackHistory.saveItem(videoUrl, exoPlayer.getCurrentPosition(), progressPercent);
            } else if (exoPlayer != null) {
                if (playlist != null && !playlist.isEmpty()) {
                    for (VideoItem historyItem : historyList) {
                        if (historyItem.getPath() != null && historyItem.getPath().equals(playlist.get(savedIndex).getPath())) {
                            s.setPath(playlist.get(savedIndex).getPath());
                            s.setPosition(exoPlayer.getCurrentPosition());
                            s.setId(historyItem.getId());
                            s.setPercent(progressPercent);
                            break;
                        }
                    }
                    playbackHistory.saveItem(playlist.get(savedIndex).getPath(), exoPlayer.getCurrentPosition(), progressPercent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    /**
     * Shares the current file through FileProvider using the package name as the authority. A
     * provider with that authority must be declared, otherwise getUriForFile throws and the catch
     * shows the error toast.
     */
    public final void shareVideo() {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("video/*");
            Uri screenshotUri = FileProvider.getUriForFile(this, getPackageName(), new File(getCurrentVideoPath()));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            startActivity(sharingIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * On API 23 and later, without the overlay permission, this opens the system settings screen.
     * The result arrives both in onActivityResult (request 2084) and in onResume through the
     * pending flag. Earlier versions start the floating player directly.
     */
    public final void requestOverlayAndFloat() {
        try {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 2084);
                overlayPermissionPending = true;
            } else
                startFloatingService();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    @SuppressLint("WrongConstant")
    public final void requestAudioFocus2() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested once, in onCreate. audioFocusListener then handles losing and
            // regaining focus and ducking.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        savePlaybackState();
        exitFlag = 1;
    }

    /**
     * Pauses, then takes the frame nearest the player's current position (milliseconds converted
     * to microseconds, with OPTION_CLOSEST) from the current playlist entry. It plays the shutter
     * sound, saves the JPEG, and shows the frame in a dialog that closes after 2000 ms and resumes
     * playback.
     */
    public void takeScreenshot(long positionToCaptureScreenshot) {
        showPauseState();
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(playlist.get(currentIndex).getPath());
        imageBitmap = mMMR.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(exoPlayer.getCurrentPosition()), MediaMetadataRetriever.OPTION_CLOSEST);
        try {
            mMMR.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The shutter sound's player is released once the sound has played.
        MediaPlayer shutterSound = MediaPlayer.create(HDMXPlayerPlayer.this, R.raw.ss_sound);
        shutterSound.setOnCompletionListener(MediaPlayer::release);
        shutterSound.start();
        saveScreenshot(imageBitmap);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View value = getLayoutInflater().inflate(R.layout.screen_shot, null);
        builder.setView(value);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        final ImageView imageView = value.findViewById(R.id.di_ss);
        final LinearLayout layout = value.findViewById(R.id.LI_SS);
        imageView.setImageBitmap(imageBitmap);

        Log.e("WIDTH" + layout.getLayoutParams().width + "Hight:" + layout.getLayoutParams().height, "KD");
        // The dialog window takes the width and height declared on the inflated layout's root
        // container.
        dialog.getWindow().setLayout(layout.getLayoutParams().width, layout.getLayoutParams().height);
        final android.os.Handler handler = new android.os.Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showControlsNow();
            }
        };

        handler.postDelayed(runnable, 2000L);
    }

    /**
     * Writes a JPEG at quality 100 into a folder named after the app under the external storage
     * root. File names use second precision, so two shots in the same second get the same name.
     * mkdirs returns false when the folder already exists, which is not an error here.
     */
    public final void saveScreenshot(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File root = Environment.getExternalStorageDirectory();
        File rootFolder = new File(root.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        boolean folderCreated = rootFolder.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String n = timeStamp + ".jpg";
        File file = new File(rootFolder, n);
        boolean isReved = file.renameTo(file);
        String photo = "file://" + root.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + n;

        String wallpaperDirectory = root.getAbsolutePath() + "/" +
                getResources().getString(R.string.app_name);
        String fi = wallpaperDirectory + "/" + n;


        Log.d("cache uri=", photo);
        MediaScannerConnection.scanFile(HDMXPlayerPlayer.this, new String[]{fi}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });

        try {
            OutputStream fout = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();

        } catch (Exception e) {
            Log.e("tag", "saveImage: not comparesh");
            e.printStackTrace();
        }
    }


    /**
     * Pauses like pausePlayerAndShowControls does, but never opens the pause-ad dialog.
     */
    public final void showPauseState() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        if (exoPlayer != null && exoPlayer.isPlaying()) {
            Log.e("gettime", "2   " + exoPlayer.getCurrentPosition());
            exoPlayer.setPlayWhenReady(false);
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
    }


    public final void loadBrightness() {
        systemBrightness = getSystemBrightness();
    }

    /**
     * Returns 0 when the setting does not exist, instead of throwing.
     */
    public final int getSystemBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        if (Util.SDK_INT <= 23 || exoPlayer == null) {
            startPlayback();
        }
        if (overlayPermissionPending) {
            overlayPermissionPending = false;
            if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this)) {
                startFloatingService();
            } else {
                Toast.makeText(this, "not granted", Toast.LENGTH_SHORT).show();
            }

        }
        super.onResume();
    }

    public final void openEqualizer() {
        openEqualizerFragment();
    }


    /**
     * Adds the equalizer over the player root, tied to the player's audio session. The fragment
     * goes on the back stack, so Back closes it before leaving the player.
     */
    public final void openEqualizerFragment() {
        try {
            final String MDX_SESSION_ID = "session_id";
            Bundle args = new Bundle();
            args.putInt(MDX_SESSION_ID, scaleMode);
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                EqualizerFragment.Builder builder = EqualizerFragment.newInstance();
                builder.setAccentColor(Color.parseColor("#4caf50"));
                builder.setSessionId(exoPlayer.getAudioSessionId());
                transaction.add(R.id.rl_player_root, builder.build());
                transaction.addToBackStack("equalizer");
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(this, "Some error occurs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }


    // The saved value has the form "<delta>//<base brightness>"
    public final void applyBrightnessFromString(String bright) {
        String[] brightList;
        try {
            // Expects exactly two parts, an integer delta and a float base. For "153//100.0" the
            // result is 253/255 ≈ 0.99, clamped like the gesture. A different part count is
            // ignored. A bad number shows a toast.
            brightList = bright.split(Pattern.quote("//"));
            if (brightList.length == 2) {
                float floatVal = Float.valueOf(brightList[1]);
                int value = Integer.valueOf(brightList[0]);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                float brightness = (floatVal + value) / 255.0f;
                if (brightness >= 1.0f) {
                    attributes.screenBrightness = 1.0f;
                } else if (brightness <= 0.0f) {
                    attributes.screenBrightness = 0.01f;

                } else {
                    attributes.screenBrightness = brightness;
                }
                getWindow().setAttributes(attributes);
            }
        } catch (NumberFormatException nfEx) {
            nfEx.printStackTrace();
            ToastHelper.showError(this, "some error occurs");
        }

    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        releasePlayer();
        // The shake listener registered in onCreate is dropped with the screen.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
    }


    @SuppressLint("WrongConstant")
    public final void bindViews() {
        playerView = findViewById(R.id.exo_player_view);
        nextButton = findViewById(R.id.imb_next);
        pauseButton = findViewById(R.id.imb_pause);
        playButton = findViewById(R.id.imb_play);
        prevButton = findViewById(R.id.imb_prev);
        fullscreenButton = findViewById(R.id.imb_full);
        durationText = findViewById(R.id.tv_exo_duration);
        positionText = findViewById(R.id.tv_exo_position);
        progressSeekBar = findViewById(R.id.exo_progress_seek);
        orientationButton = findViewById(R.id.imb_orientation);
        controlsLayout = findViewById(R.id.lv_player_control);
        brightnessContainer = findViewById(R.id.brightness_slider_container);
        brightnessSlider = findViewById(R.id.brightness_slider);
        brightnessCenterLayout = findViewById(R.id.brightness_center_text);
        brightnessPercentText = findViewById(R.id.brigtness_perc_center_text);
        lockButton = findViewById(R.id.btn_lock);
        unlockButton = findViewById(R.id.btn_unlock);
        topBar = findViewById(R.id.lv_top);
        titleText = findViewById(R.id.tv_title);
        volumeContainer = findViewById(R.id.lv_volume_container);
        volumeBar = findViewById(R.id.pb_volume);
        volumeIcon = findViewById(R.id.img_volumeCenter);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeCenterLayout = findViewById(R.id.lv_containerCenter_volume);
        volumeText = findViewById(R.id.tv_vol_centerText);
        moreButton = findViewById(R.id.img_more_player);
        backButton = findViewById(R.id.img_player_back);
        loadingBar = findViewById(R.id.pr_player);
        scaleText = findViewById(R.id.tv_player_screenScale);
        rootLayout = findViewById(R.id.rl_player_root);
        screenshotButton = findViewById(R.id.imb_screenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is converted to microseconds here only for the log. takeScreenshot
                // reads the player position again itself.
                long positionToCaptureScreenshot = TimeUnit.MILLISECONDS.toMicros(exoPlayer.getCurrentPosition());
                Log.e("gettime", "1   " + positionToCaptureScreenshot);
                takeScreenshot(positionToCaptureScreenshot);
            }
        });

    }

    @Override
    public void onClicked(View view) {
        try {
            if (view.getId() == R.id.tv_res_resume_dialog) {
                if (rememberChoice) {
                    appPreferences.setResumeMode("resume");
                }
                resumePlayback();
            } else if (view.getId() == R.id.tv_start_resume_dialog) {
                if (rememberChoice) {
                    appPreferences.setResumeMode("start");
                }
                startResumed = true;
                seekAndPlay(currentIndex, C.TIME_UNSET);
            } else if (view.getId() == R.id.cb_resume_dialog) {
                Boolean isChecked = ((CheckBox) view).isChecked();
                if (isChecked)
                    rememberChoice = true;
                else
                    rememberChoice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * Hours appear only when nonzero, and minutes are not zero-padded. 3,725,000 ms gives "1:2:05"
     * and 65,000 ms gives "1:05".
     */
    public String formatTime(long timeInMilliseconds) {
        int seconds = (int) (timeInMilliseconds / 1000) % 60;
        int minutes = (int) ((timeInMilliseconds / (1000 * 60)) % 60);
        int hours = (int) (timeInMilliseconds / (1000 * 60 * 60));

        StringBuilder time = new StringBuilder();
        if (hours > 0) {
            time.append(hours).append(":");
        }
        time.append(minutes).append(":");
        if (seconds < 10) {
            time.append("0");
        }
        time.append(seconds);


        return time.toString();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_share) {
            shareVideo();
            return true;
        } else if (i == R.id.action_others) {
            requestOverlayAndFloat();
            return true;
        } else if (i == R.id.action_audio) {
            openEqualizer();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2084 is handled here. A result other than OK does nothing, and onResume
        // then shows the "not granted" toast.
        if (requestCode != 2084) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            startFloatingService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player was usually already released in onPause, in which case this call does
        // nothing.
        releasePlayer();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player is rebuilt each time the activity becomes visible. The captured
        // index and position carry over.
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    /**
     * Sets the title, then attaches the listeners. They keep the seek bar range in sync, persist
     * the index and last path, close the screen on end or after an automatic item change, and turn
     * playback errors into a dialog.
     */
    public final void attachPlayerListeners() {
        try {
            if (exoPlayer != null) {
                if (fromExternalVideo) {
                    String n = new File(videoUrl).getName();
                    titleText.setText(titleOf(n));
                } else if (privateList) {
                    String n = new File(playlist.get(exoPlayer.getCurrentWindowIndex()).getPath()).getName();
                    n = n.substring(1);
                    titleText.setText(titleOf(n));
                } else {
                    String n = new File(playlist.get(exoPlayer.getCurrentWindowIndex()).getPath()).getName();
                    titleText.setText(titleOf(n));
                }

                exoPlayer.addListener(new Player.Listener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {
                        // The seek bar maximum follows the duration in milliseconds, matching the
                        // millisecond progress values.
                        progressSeekBar.setMax((int) exoPlayer.getDuration());
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int state) {
                        // Every state change records the current window as the saved index and
                        // last played path, so a launcher start can continue from here.
                        HDMXPlayerPlayer.this.savedIndex = HDMXPlayerPlayer.this.exoPlayer.getCurrentWindowIndex();
                        HDMXPlayerPlayer.this.appPreferences.setSavedIndex(savedIndex);
                        if (HDMXPlayerPlayer.this.fromExternalVideo) {
                            HDMXPlayerPlayer.this.appPreferences.setLastPlayedPath(videoUrl);
                        } else if (HDMXPlayerPlayer.this.playlist != null && !HDMXPlayerPlayer.this.playlist.isEmpty()) {
                            HDMXPlayerPlayer.this.appPreferences.setLastPlayedPath(HDMXPlayerPlayer.this.playlist.get(savedIndex).getPath());
                        }
                        if (state != Player.STATE_READY) {
                            // Reaching the end closes the player screen.
                            if (state == Player.STATE_ENDED) {
                                finish();
                                loadingBar.setVisibility(View.GONE);
                            }
                            return;
                        }
                        loadingBar.setVisibility(View.GONE);
                        progressSeekBar.setMax((int) exoPlayer.getDuration());
                        // Each ready state restarts the one-second progress loop, which stops
                        // itself when playback pauses.
                        progressSeekBar.postDelayed(progressUpdater, 1000);
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                        int windowIndex = HDMXPlayerPlayer.this.exoPlayer.getCurrentWindowIndex();
                        // An automatic move to a new window closes the player unless the keep-open
                        // preference is set.
                        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION && windowIndex != HDMXPlayerPlayer.this.lastWindowIndex) {
                            if (!HDMXPlayerPlayer.this.appPreferences.shouldKeepOpen()) {
                                HDMXPlayerPlayer.this.finish();
                            }
                            lastWindowIndex = windowIndex;
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onTracksChanged(Tracks tracks) {
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        // Clearing the captured state means a later rebuild starts fresh instead
                        // of returning to the failing position.
                        HDMXPlayerPlayer.this.resetPlaybackFlags();
                        HDMXPlayerPlayer.this.showPlaybackErrorDialog();
                    }
                });
                // Of these callbacks only the repeat-mode one acts. It stores the mode in
                // scaleMode.
                exoPlayer.addAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode) {
                        scaleMode = repeatMode;
                    }

                    @Override
                    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
                    }

                    @Override
                    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int playbackSuppressionReason) {
                    }

                    @Override
                    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    }

                    @Override
                    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
                    }

                    @Override
                    public void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
                    }

                    @Override
                    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
                    }

                    @Override
                    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    }

                    @Override
                    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    }

                    @Override
                    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                    }

                    @Override
                    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason) {
                    }

                    @Override
                    public void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception error) {
                    }

                    @Override
                    public void onDrmSessionReleased(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading) {
                    }

                    @Override
                    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
                    }

                    @Override
                    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    }

                    @Override
                    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
                    }

                    @Override
                    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason) {
                    }

                    @Override
                    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                    }

                    @Override
                    public void onVolumeChanged(AnalyticsListener.EventTime eventTime, float volume) {
                    }

                    @Override
                    public void onTracksChanged(AnalyticsListener.EventTime eventTime, Tracks tracks) {
                    }

                    @Override
                    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
                    }

                    @Override
                    public void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height) {
                    }

                    @Override
                    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled) {
                    }
                });
                return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
        }
    }

    /**
     * Moves the banner into a new non-cancelable dialog, which only the close button dismisses.
     * Close also detaches the banner, so the next pause can add it to a fresh container.
     */
    public void showAdsDialog() {
        View mDialogView = View.inflate(this, R.layout.pause_ads_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mDialogView);
        ImageView adsClose = mDialogView.findViewById(R.id.close_ads);
        adsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsDialog.dismiss();
                lockedControls = false;
                if (adContainer != null) {
                    adContainer.removeView(adView);
                }
            }
        });
        adContainer = mDialogView.findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adsDialog = builder.create();
        adsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adsDialog.setCancelable(false);
        adsDialog.setCanceledOnTouchOutside(false);
        adsDialog.show();
    }

    /**
     * A non-cancelable error dialog whose only button closes the player screen.
     */
    public final void showPlaybackErrorDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("Can't play this video");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
                errorDialog.dismiss();
            }
        });
        errorDialog = builder.create();
        errorDialog.setCancelable(false);
        errorDialog.show();
    }
}
