/*
 * Drives the video player activity under Robolectric the way each of its callers would launch it:
 * from a video list, a private list, a search result, another app's view intent, or with no extras
 * at all. It then checks playback state, titles, saved preferences and history, dialogs, gestures,
 * menus and released resources. setUp builds three video items, a fake AAC decoder and a
 * MediaPlayer info provider. launch runs the activity lifecycle, and settle advances the main
 * looper until the player has stopped buffering and knows its duration. The tap, touch, click and
 * menu helpers feed input straight to the activity's views.
 */
package com.velratra.player.hdplayer.playit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;
import com.velratra.player.hdplayer.playit.classes.HDMXPlayerFloatingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.EqualizerFragment;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;

/**
 * The player started as each caller starts it, on copies of a 3 s MP4; the playback clock is
 * Robolectric's, moved on in 10 ms steps. The audio play head follows it from 100 ms after play(),
 * as a device's (Robolectric's is all that the decoder threads wrote), and so does System.nanoTime()
 * in ExoPlayer's audio package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.ClockAudioTrack.class, instrumentedPackages = "com.google.android.exoplayer2.audio")
public class PlayerTest {
    @Implements(AudioTrack.class)
    public static class ClockAudioTrack extends ShadowAudioTrack {
        /**
         * The real track, read for its play state and sample rate.
         */
        @RealObject AudioTrack track;
        /**
         * head is the frame count reported so far. last is the uptime in milliseconds up to which
         * head has been advanced. Both start at 0.
         */
        long head, last;

        @Implementation
        protected void play() {
            super.play();
            // Puts last 100 ms in the future, so now > last fails and head stays put for that
            // long. For example, play at uptime 1000 starts counting at 1100. Paused time is not
            // counted later either, because every play() resets last.
            last = SystemClock.uptimeMillis() + 100;
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && now > last) {
                // Adds sampleRate frames per second of clock, multiplying before dividing to keep
                // integer precision. It is capped by what the shadow's own head reports, so it
                // cannot pass the audio the decoder threads wrote. At 44100 Hz, 10 ms of clock
                // adds 441 frames.
                head = Math.min(head + (now - last) * track.getSampleRate() / 1000, super.getPlaybackHeadPosition());
                // last moves only when head was advanced, so no elapsed time is lost between calls
                // while the track is playing.
                last = now;
            }
            return (int) head;
        }
    }

    /**
     * The application the activity runs in. It is used for string resources and to open the same
     * preference and history stores the activity writes.
     */
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Built after TestDevice.setUp so that it reads back what the activity saves during a test.
     */
    AppPreferences prefs;
    File dir;
    /**
     * Three items in the order a, b, .c. Tests insert header rows or replace paths before
     * launching.
     */
    ArrayList<VideoItem> list = new ArrayList<>();

    @Before
    public void setUp() {
        TestDevice.setUp();
        // The name with a leading dot is the one the private-list test trims for its title.
        for (String name : new String[]{"a.mp4", "b.mp4", ".c.mp4"}) {
            VideoItem item = new VideoItem();
            item.setPath(TestDevice.video("Movies", name).getPath());
            list.add(item);
        }
        // Every name passed to path() resolves in this folder, including files such as bad.mp4
        // that tests write later.
        dir = new File(list.get(0).getPath()).getParentFile();
        // A silent AAC decoder, so that the audio renderer plays the sound track: without one, no
        // renderer is on and the player may end a video as soon as it is ready.
        MediaCodecUtil.clearDecoderInfoCache();
        // The cache is cleared before adding the codec, so ExoPlayer does not reuse a decoder
        // query from an earlier test.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.aac").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)).build()).build());
        // Every input buffer yields 2048 zero bytes, whatever it held.
        ShadowMediaCodec.addDecoder("fake.aac", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(new byte[2048])));
        // The shutter sound and the size probe go through MediaPlayer, which knows no media here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        prefs = new AppPreferences(context);
    }

    /**
     * Only builds a path, so it also names files that do not exist yet and expected values for
     * assertions.
     */
    String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Moves the paused main looper in 10 ms steps, sleeping 2 ms of real time between steps so
     * that loading and decoder threads can post their results. Amounts that are not a multiple of
     * 10 round up, so idle(15) advances 20 ms.
     */
    void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    // Loading runs on real threads: on a busy machine, waits (5 s of clock at most) until it is done
    void settle(HDMXPlayerPlayer activity) throws InterruptedException {
        // A fixed 300 ms of clock first, which also covers a launch whose player is never built.
        idle(300);
        // A negative duration while ready means the duration is not known yet. Each round adds 20
        // ms of real time and 10 ms of clock, and 500 rounds bound the wait. A null player ends
        // the loop at once.
        for (int i = 0; i < 500 && activity.exoPlayer != null && (activity.exoPlayer.getPlaybackState() == Player.STATE_BUFFERING || activity.exoPlayer.getPlaybackState() == Player.STATE_READY && activity.exoPlayer.getDuration() < 0); i++) {
            Thread.sleep(20);
            idle(10);
        }
    }

    /**
     * Both bounds are inclusive. The message shows the value and the range.
     */
    void assertBetween(long low, long high, long value) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    ActivityController<HDMXPlayerPlayer> launch(Intent intent) throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed before settle waits for loading.
        ActivityController<HDMXPlayerPlayer> controller = Robolectric.buildActivity(HDMXPlayerPlayer.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    HDMXPlayerPlayer start(Intent intent) throws InterruptedException {
        return launch(intent).get();
    }

    Intent listIntent(int position) {
        // These are the extra keys a list caller sends. The position is an index into list.
        return new Intent().putExtra("FROM", "videoList").putExtra("video_list", list).putExtra("video_position", position);
    }

    HDMXPlayerPlayer fromList(int position) throws InterruptedException {
        return start(listIntent(position));
    }

    void click(Activity activity, int id) {
        // performClick runs the view's click listener synchronously, with no touch events
        // involved.
        activity.findViewById(id).performClick();
    }

    void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both the current uptime, with meta state 0. The event
        // goes through the view's own dispatch, so its touch listener sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(HDMXPlayerPlayer activity) {
        touch(activity.playerView, MotionEvent.ACTION_DOWN, 50, 300);
        // A tap is a touch lifted within 150 ms of wall-clock time: the time goes down right before the lift.
        activity.lastTouchTime = System.currentTimeMillis();
        touch(activity.playerView, MotionEvent.ACTION_UP, 50, 300);
    }

    void menu(HDMXPlayerPlayer activity, int itemId) {
        click(activity, R.id.img_more_player);
        // The more button builds a new popup. Its item listener is called directly, without the
        // menu being shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void videoListPlaysTheChosenItemAndTheTextsFollow() throws Exception {
        // Position 1 is b.mp4.
        HDMXPlayerPlayer activity = fromList(1);
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        assertEquals(1, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals("b", activity.titleText.getText().toString());
        assertEquals(View.VISIBLE, activity.rootLayout.getVisibility());
        // The maximum equals the clip's duration in milliseconds.
        assertEquals(3000, activity.progressSeekBar.getMax());
        idle(2000);
        // The 1 s updater shows the position it last read
        int progress = activity.progressSeekBar.getProgress();
        // The upper bound is 2999 because the clip lasts 3000 ms.
        assertBetween(1000, 2999, progress);
        // Seconds past 9 would not fit this "0:0" form, but 2 s of play cannot reach them. For
        // example, progress 1990 gives "0:01".
        assertEquals("0:0" + progress / 1000, activity.positionText.getText().toString());
        assertEquals("0:03", activity.durationText.getText().toString());
        // What the main screen's card and a start without extras read back
        assertEquals(path("b.mp4"), prefs.getLastPlayedPath());
        assertEquals("0:0" + progress / 1000, prefs.getLastPosition());
        assertEquals("0:03", prefs.getLastDuration());
        assertEquals(1, prefs.getSavedIndex());
        assertEquals(3, prefs.getVideoList().size());
        // The user drags the seek bar
        shadowOf(activity.progressSeekBar).getOnSeekBarChangeListener().onProgressChanged(activity.progressSeekBar, 500, true);
        assertEquals(500, activity.exoPlayer.getCurrentPosition(), 20);
    }

    @Test
    public void privateListDropsTheLeadingDotOfTheTitle() throws Exception {
        // The private list uses its own extra keys. Index 2 is .c.mp4, whose title must lose the
        // dot.
        Intent intent = new Intent().putExtra("FROM", "private_list").putExtra("video_list_private", list).putExtra("video_position_private", 2);
        ActivityController<HDMXPlayerPlayer> controller = launch(intent);
        HDMXPlayerPlayer activity = controller.get();
        assertEquals(2, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals("c", activity.titleText.getText().toString());
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        // Back from the background the player is built again, on the same item and title
        controller.pause().stop().restart().start().resume();
        // The rebuilt player loads on threads again, so the test waits again.
        settle(activity);
        assertEquals(2, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals("c", activity.titleText.getText().toString());
        assertTrue(activity.exoPlayer.isPlaying());
    }

    @Test
    public void searchResultPlaysAlone() throws Exception {
        // A search passes one path, not a list.
        HDMXPlayerPlayer activity = start(new Intent().putExtra("FROM", "main_search").putExtra("video_url_search", path("a.mp4")));
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        assertEquals("a", activity.titleText.getText().toString());
        // The saved list then holds the lone search item.
        assertEquals(path("a.mp4"), prefs.getVideoList().get(0).getPath());
        assertEquals(path("a.mp4"), prefs.getLastPlayedPath());
    }

    @Test
    public void viewIntentOfAnotherAppPlaysTheFile() throws Exception {
        // b.mp4 is the media store's second video
        HDMXPlayerPlayer activity = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/2"), "video/mp4"));
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        assertEquals("b", activity.titleText.getText().toString());
        // A FileProvider's Uri has no path column: the Uri itself is played, and a last segment
        // without a dot is the whole title
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), TestDevice.video("Movies", "42"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        activity = start(view);
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        // For a Uri without a path column, the activity keeps the Uri string as its video URL.
        assertEquals(uri.toString(), activity.videoUrl);
        assertEquals("42", activity.titleText.getText().toString());
        assertEquals(3000, activity.progressSeekBar.getMax());
        // Playing for 2 s and then leaving gives the next start of the same Uri a position, so the
        // resume prompt appears.
        idle(2000);
        click(activity, R.id.img_player_back);
        activity = start(view);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_resume")).getDialog();
        assertEquals("42", ((TextView) dialog.findViewById(R.id.tv_title_resume_dialog)).getText().toString());
    }

    @Test
    public void neighbouringHeaderRowsAreAllDropped() throws Exception {
        // Type 3 goes in at index 1 first, then type 2 at index 1, giving a, header, header, b,
        // .c. Position 1 is a header, yet b plays with no error toast.
        for (int type = 3; type >= 2; type--) {
            VideoItem header = new VideoItem();
            header.setViewType(type);
            list.add(1, header);
        }
        HDMXPlayerPlayer activity = fromList(1);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
        assertEquals("b", activity.titleText.getText().toString());
    }

    @Test
    public void noExtrasContinuesTheSavedList() throws Exception {
        // The list and index are saved as an earlier session would leave them.
        prefs.saveVideoList(list);
        prefs.setSavedIndex(1);
        HDMXPlayerPlayer activity = start(new Intent());
        assertEquals(1, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals("b", activity.titleText.getText().toString());
        assertEquals(Player.STATE_READY, activity.exoPlayer.getPlaybackState());
    }

    @Test
    public void unknownSourcePlaysNothing() throws Exception {
        // A FROM value that none of the callers uses.
        HDMXPlayerPlayer activity = start(new Intent().putExtra("FROM", "elsewhere"));
        assertNull(activity.exoPlayer);
        assertEquals(context.getString(R.string.some_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileThatCannotBePlayedGivesTheErrorDialog() throws Exception {
        // Text bytes, so the file cannot be read as a video.
        Files.write(new File(dir, "bad.mp4").toPath(), "not a video".getBytes());
        list.get(0).setPath(path("bad.mp4"));
        HDMXPlayerPlayer activity = fromList(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Can't play this video", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playPauseAndNextPreviousStopAtTheEnds() throws Exception {
        HDMXPlayerPlayer activity = fromList(1);
        click(activity, R.id.imb_pause);
        assertFalse(activity.exoPlayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        click(activity, R.id.imb_play);
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        assertEquals(View.GONE, activity.playButton.getVisibility());
        // From index 1, the first next reaches 2, the last item, and the second changes nothing.
        // The three prev clicks that follow go 2 to 1 to 0 and then stay at 0.
        click(activity, R.id.imb_next);
        click(activity, R.id.imb_next);
        idle(100);
        assertEquals(2, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals(2, activity.currentIndex);
        click(activity, R.id.imb_prev);
        click(activity, R.id.imb_prev);
        click(activity, R.id.imb_prev);
        idle(100);
        assertEquals(0, activity.exoPlayer.getCurrentMediaItemIndex());
        assertEquals(0, activity.currentIndex);
        // The play-when-ready state survives stepping through the items.
        assertTrue(activity.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void backKeepsThePositionInTheHistory() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        idle(2000);
        // Pausing first keeps the position from moving between reading it and pressing back.
        click(activity, R.id.imb_pause);
        idle(100);
        long position = activity.exoPlayer.getCurrentPosition();
        click(activity, R.id.img_player_back);
        VideoItem entry = new PlaybackHistoryStore(context).getHistory().get(0);
        assertEquals(path("a.mp4"), entry.getPath());
        // The history entry holds b's playing position within 10 ms.
        assertEquals(position, entry.getPosition(), 10);
        // The percent is the one the 1 s updater worked out last
        assertTrue(activity.progressPercent > 0);
        assertEquals(activity.progressPercent, entry.getPercent());
        // exitFlag is static, so it outlives the finished activity and is checked here.
        assertEquals(1, HDMXPlayerPlayer.exitFlag);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askModeShowsThePromptAndRemembersResume() throws Exception {
        // The history stores 1500 ms and 50 percent for b, and the list item carries the same 1500
        // ms.
        new PlaybackHistoryStore(context).saveItem(path("b.mp4"), 1500, 50);
        list.get(1).setPosition(1500);
        prefs.setResumeMode("Ask");
        HDMXPlayerPlayer activity = fromList(1);
        // The player layout stays hidden while the prompt is open.
        assertEquals(View.INVISIBLE, activity.rootLayout.getVisibility());
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_resume")).getDialog();
        assertEquals("b", ((TextView) dialog.findViewById(R.id.tv_title_resume_dialog)).getText().toString());
        // Ticks the remember box, then answers resume. The test expects the mode stored as
        // "resume".
        dialog.findViewById(R.id.cb_resume_dialog).performClick();
        dialog.findViewById(R.id.tv_res_resume_dialog).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("resume", prefs.getResumeMode());
        assertEquals(View.VISIBLE, activity.rootLayout.getVisibility());
        // The lower bound is the saved 1500 ms. The rest allows for playing on after the seek.
        assertBetween(1500, 2000, activity.exoPlayer.getCurrentPosition());
        // Remembered: the next start resumes without asking
        activity = fromList(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_resume"));
        // The bound is wider than before because launch and settle play on for a further 300 ms or
        // more of clock.
        assertBetween(1500, 2300, activity.exoPlayer.getCurrentPosition());
    }

    @Test
    public void startModePlaysFromTheBeginning() throws Exception {
        new PlaybackHistoryStore(context).saveItem(path("b.mp4"), 1500, 50);
        list.get(1).setPosition(1500);
        // The mode string is given as the preferences store it.
        prefs.setResumeMode("start");
        HDMXPlayerPlayer activity = fromList(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_resume"));
        assertBetween(0, 1000, activity.exoPlayer.getCurrentPosition());
    }

    @Test
    public void dismissedPromptPlaysFromTheStartAfterAnAnsweredOne() throws Exception {
        PlaybackHistoryStore history = new PlaybackHistoryStore(context);
        // Both a and b have positions, so each of them raises the prompt. No mode is set here.
        history.saveItem(path("a.mp4"), 1500, 50);
        history.saveItem(path("b.mp4"), 1500, 50);
        HDMXPlayerPlayer activity = fromList(0);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_resume")).getDialog().findViewById(R.id.tv_start_resume_dialog).performClick();
        idle(100);
        // Moving on to b, which also has a position, opens the prompt again.
        click(activity, R.id.imb_next);
        idle(100);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_resume")).getDialog().cancel();
        idle(100);
        assertEquals(View.VISIBLE, activity.rootLayout.getVisibility());
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        assertBetween(0, 800, activity.exoPlayer.getCurrentPosition());
        // Neither answer was remembered, so the mode still reads "Ask".
        assertEquals("Ask", prefs.getResumeMode());
    }

    @Test
    public void gesturesSetBrightnessVolumeAndSeek() throws Exception {
        // The system brightness is 100 on the 0 to 255 scale, and the music volume is 5.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        HDMXPlayerPlayer activity = fromList(0);
        View view = activity.playerView;
        // x positions a quarter and three quarters of the way across the screen, one in each half.
        float height = activity.screenHeightPixels, left = activity.screenWidth / 4f, right = activity.screenWidth * 3 / 4f;
        // Up on the left half: brighter
        touch(view, MotionEvent.ACTION_DOWN, left, 300);
        touch(view, MotionEvent.ACTION_MOVE, left, 260);
        // A 40 px drag upward. With a height of 800, 40 × 255 × 3 / 800 = 38.25, cast to 38, so
        // brightness becomes 138 / 255.
        int delta = (int) (40 * 255f * 3 / height);
        assertEquals((100 + delta) / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
        // The brightness preference is stored as delta followed by "//100.0".
        assertEquals(delta + "//100.0", prefs.getBrightnessValue());
        assertEquals(View.VISIBLE, activity.brightnessContainer.getVisibility());
        touch(view, MotionEvent.ACTION_UP, left, 260);
        assertEquals(View.GONE, activity.brightnessContainer.getVisibility());
        // Up on the right half: louder
        touch(view, MotionEvent.ACTION_DOWN, right, 300);
        touch(view, MotionEvent.ACTION_MOVE, right, 260);
        // Uses the same formula with the maximum volume. With a maximum of 15 and a height of 800,
        // 40 × 15 × 3 / 800 = 2.25, cast to 2, so the volume becomes 7.
        assertEquals(5 + (int) (40f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3 / height), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, activity.volumeContainer.getVisibility());
        touch(view, MotionEvent.ACTION_UP, right, 260);
        // Sideways: seek by the drag, shown in the info text, which then fades out
        long position = activity.exoPlayer.getCurrentPosition();
        touch(view, MotionEvent.ACTION_DOWN, left, 300);
        // A 60 px drag sideways, which the test expects to move the player by 60 ms, within 5 ms.
        touch(view, MotionEvent.ACTION_MOVE, left + 60, 300);
        assertEquals(position + 60, activity.exoPlayer.getCurrentPosition(), 5);
        TextView info = activity.findViewById(R.id.tv_info_1);
        // The info text shows the position over the duration. The position is still under 1 s
        // here.
        assertEquals("0:00 / 0:03", info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
        touch(view, MotionEvent.ACTION_UP, left + 60, 300);
        idle(1000);
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void tapTogglesTheControlsUnlessLocked() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        // The first tap hides both bars and the second shows them. The 4100 ms of idle then lets
        // the controls hide by themselves.
        tap(activity);
        assertEquals(View.GONE, activity.controlsLayout.getVisibility());
        assertEquals(View.GONE, activity.topBar.getVisibility());
        tap(activity);
        assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
        idle(4100);
        assertEquals(View.GONE, activity.controlsLayout.getVisibility());
        // Locking shows the unlock button, and a tap no longer brings the controls back.
        click(activity, R.id.btn_lock);
        assertEquals(View.VISIBLE, activity.unlockButton.getVisibility());
        tap(activity);
        assertEquals(View.GONE, activity.controlsLayout.getVisibility());
        click(activity, R.id.btn_unlock);
        assertEquals(View.GONE, activity.unlockButton.getVisibility());
        assertEquals(View.VISIBLE, activity.controlsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.topBar.getVisibility());
    }

    @Test
    public void scaleButtonCyclesTheResizeModes() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        // The first click gives FILL, so the mode in place before it differs. Four modes cycle,
        // and the fifth entry checks that the cycle wraps back to FILL.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FILL};
        int[] names = {R.string.scale_fill, R.string.scale_crop, R.string.scale_stretch, R.string.scale_FIT, R.string.scale_fill};
        for (int i = 0; i < modes.length; i++) {
            click(activity, R.id.imb_full);
            assertEquals(modes[i], activity.playerView.getResizeMode());
            assertEquals(context.getString(names[i]), activity.scaleText.getText().toString());
            // Stretching does not make the video loop
            assertEquals(Player.REPEAT_MODE_OFF, activity.exoPlayer.getRepeatMode());
        }
        // The scale label disappears within 1.1 s of the last click.
        idle(1100);
        assertEquals(View.GONE, activity.scaleText.getVisibility());
    }

    @Test
    public void sizeProbeAndShakeSensorAreReleased() throws Exception {
        ArrayList<MediaPlayer> probes = new ArrayList<>();
        // Collects every MediaPlayer created. The first one is the size probe the test drives by
        // hand.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> probes.add(player));
        // The preference asks for landscape, but a portrait video must override it.
        prefs.setOrientationSetting("landscape");
        ActivityController<HDMXPlayerPlayer> controller = launch(listIntent(0));
        HDMXPlayerPlayer activity = controller.get();
        // The device reports the size of a portrait video once the probe is prepared
        MediaPlayer probe = probes.get(0);
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(probe, "mOnVideoSizeChangedListener")).onVideoSizeChanged(probe, 120, 160);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The probe is released once it has reported a size, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(probe).getState());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity.shakeListener));
        // Destroying the activity must unregister the shake listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void orientationButtonAsksForTheOtherOrientation() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        click(activity, R.id.imb_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void screenshotWritesTheFrameToAFile() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        click(activity, R.id.imb_pause);
        idle(100);
        // Frames are keyed in microseconds. The player is paused, so the position does not move
        // between this key and the screenshot.
        long micros = activity.exoPlayer.getCurrentPosition() * 1000;
        // The retriever returns this bitmap for that path and time.
        ShadowMediaMetadataRetriever.addFrame(path("a.mp4"), micros, Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        click(activity, R.id.imb_screenshot);
        // The output folder is named after the app, under external storage.
        File[] shots = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview closes within about 2 s, and playback resumes.
        idle(2100);
        assertFalse(preview.isShowing());
        assertTrue(activity.exoPlayer.getPlayWhenReady());
    }

    @Test
    public void shareSendsAContentUri() throws Exception {
        HDMXPlayerPlayer activity = fromList(1);
        menu(activity, R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name, the same one the FileProvider test passes.
        assertEquals(context.getPackageName(), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Movies/b.mp4"));
    }

    @Test
    public void popupStartsTheFloatingPlayerAtThePosition() throws Exception {
        // The overlay permission is granted, so the menu starts the floating service directly.
        ShadowSettings.setCanDrawOverlays(true);
        HDMXPlayerPlayer activity = fromList(1);
        idle(1000);
        click(activity, R.id.imb_pause);
        idle(100);
        // Pausing fixes the position the service is sent.
        long position = activity.exoPlayer.getCurrentPosition();
        menu(activity, R.id.action_others);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(HDMXPlayerFloatingService.class.getName(), service.getComponent().getClassName());
        assertEquals(path("b.mp4"), service.getStringExtra("video_url"));
        // The position travels in the extra named video_duration.
        assertEquals(position, service.getLongExtra("video_duration", -1));
        // The list index of b, so the floating player can go on with the same list.
        assertEquals(1, service.getIntExtra("v_position", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupWithoutOverlayPermissionAsksForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<HDMXPlayerPlayer> controller = launch(listIntent(1));
        HDMXPlayerPlayer activity = controller.get();
        menu(activity, R.id.action_others);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The request code the activity sends. It is compared as it stands.
        assertEquals(2084, request.requestCode);
        // Back from the settings screen, still not granted
        controller.pause().resume();
        assertEquals("not granted", ShadowToast.getTextOfLatestToast());
        // Without the permission, no service starts and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void equalizerShowsTheBandsOfThePlayersSession() throws Exception {
        HDMXPlayerPlayer activity = fromList(0);
        menu(activity, R.id.action_audio);
        // The 50 ms of idle lets the equalizer fragment's transaction commit into the player's
        // root layout.
        idle(50);
        LinearLayout bands = activity.findViewById(R.id.ll_equalizer_bands);
        assertEquals(10, bands.getChildCount());
        EqualizerFragment equalizer = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rl_player_root);
        assertTrue(equalizer.equalizer.getEnabled());
        // The equalizer is built on the player's own audio session, passed as the session_id
        // argument.
        assertEquals(activity.exoPlayer.getAudioSessionId(), equalizer.getArguments().getInt("session_id"));
    }
}
