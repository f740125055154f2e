/*
 * Robolectric tests of HDMXPlayerFloatingService, the floating player overlay. Each test starts
 * the service with a video path and start position, drives the overlay's views found through the
 * shadow window manager, and checks playback progress, the handoff to HDMXPlayerPlayer, player
 * release on a second start and what PlaybackHistoryStore holds after closing. Timing relies on
 * advancing the main looper in small steps while the player's own thread runs.
 */
package com.velratra.player.hdplayer.playit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;
import com.velratra.player.hdplayer.playit.classes.HDMXPlayerFloatingService;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Views the service added to the window manager; these tests read index 0, the one overlay.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The start position travels as video_duration and the list index as v_position;
     * startCommand(0, 1) delivers the intent with start id 1.
     */
    private ServiceController<HDMXPlayerFloatingService> start(String path, long position) {
        Intent intent = new Intent(app, HDMXPlayerFloatingService.class)
                .putExtra("video_url", path).putExtra("video_duration", position).putExtra("v_position", 2);
        return Robolectric.buildService(HDMXPlayerFloatingService.class, intent).create().startCommand(0, 1);
    }

    private static void idle(int ms) throws Exception {
        // Advances simulated main-looper time in 10 ms steps, with a short real sleep after each
        // so the player's thread can post its work.
        for (int t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier ready) throws Exception {
        // Gives up after 500 rounds, 5 simulated seconds, without failing, so callers assert the
        // condition again afterwards.
        for (int t = 0; t < 500 && !ready.getAsBoolean(); t++) idle(10);
    }

    private static View click(View root, int id) {
        View v = root.findViewById(id);
        v.performClick();
        return v;
    }

    @Test
    public void overlayPlaysFromPositionAndReturnsToPlayer() throws Exception {
        String path = TestDevice.video("Movies", "clip.mp4").getPath();
        ServiceController<HDMXPlayerFloatingService> controller = start(path, 1000);
        View root = overlays().get(0);
        assertEquals("clip.mp4", ((TextView) root.findViewById(R.id.tv_floating_name)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.rl_control_popUp).getVisibility());
        SeekBar seek = root.findViewById(R.id.seek_popUp);
        // 3000 ms is the clip's length; the percent check below divides whole seconds by 3 for the
        // same reason.
        waitFor(() -> seek.getMax() == 3000);
        assertEquals(3000, seek.getMax());
        idle(1100);
        int progress = seek.getProgress();
        // Started at 1000 ms and played about 1.1 s, so progress is past the start and before the
        // end.
        assertTrue("" + progress, progress >= 1000 && progress < 3000);

        View pause = click(root, R.id.img_pause_popUp);
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_play_popUp).getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        idle(1100);
        progress = seek.getProgress();
        idle(1100);
        // While paused, two 1.1 s idles leave progress unchanged.
        assertEquals(progress, seek.getProgress());
        click(root, R.id.img_play_popUp);
        assertEquals(View.VISIBLE, pause.getVisibility());

        // Calls the seek listener as a user drag to 200 ms; 1.1 s later progress must lie between
        // 200 and 1500.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 200, true);
        idle(1100);
        progress = seek.getProgress();
        assertTrue("" + progress, progress >= 200 && progress < 1500);

        click(root, R.id.img_backToActivity_popUp);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("popUp", started.getStringExtra("FROM"));
        assertEquals(2, started.getIntExtra("video_position_service", -1));
        // A service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        List<VideoItem> history = new PlaybackHistoryStore(app).getHistory();
        assertEquals(1, history.size());
        assertEquals(path, history.get(0).getPath());
        long saved = history.get(0).getPosition();
        // The saved position is at least the last progress read and below 2000.
        assertTrue("" + saved, saved >= progress && saved < 2000);
        // Example: saved 1500 ms gives 1500 / 1000 = 1, 1 * 100 = 100, 100 / 3 = 33 percent, all
        // in integer division.
        assertEquals((int) (saved / 1000 * 100 / 3), history.get(0).getPercent());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void secondStartReleasesTheFirstPlayer() throws Exception {
        ServiceController<HDMXPlayerFloatingService> controller = start(TestDevice.video("Movies", "clip.mp4").getPath(), 0);
        PlayerView view = overlays().get(0).findViewById(R.id.exo_popUp_playerView);
        Player first = view.getPlayer();
        waitFor(() -> first.getPlaybackState() == Player.STATE_READY);
        // A second start with id 2 on the same service must swap in a new player and leave the
        // first idle.
        controller.startCommand(0, 2);
        assertNotSame(first, view.getPlayer());
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        controller.destroy();
    }

    @Test
    public void unplayableFileKeepsOverlayAndCloseUpdatesHistory() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "broken.mp4");
        // Text bytes under a video name, so the player cannot prepare the file.
        Files.write(file.toPath(), "not a video".getBytes());
        String path = file.getPath();
        PlaybackHistoryStore store = new PlaybackHistoryStore(app);
        // Seeding history first lets the test check that closing updates this entry by id instead
        // of adding another.
        store.saveItem(path, 0, 0);
        int id = store.getHistory().get(0).getId();
        ServiceController<HDMXPlayerFloatingService> controller = start(path, 700);
        View root = overlays().get(0);
        idle(1300);
        assertEquals("broken.mp4", ((TextView) root.findViewById(R.id.tv_floating_name)).getText().toString());
        // 100 is SeekBar's default maximum, so no duration was ever set.
        assertEquals(100, ((SeekBar) root.findViewById(R.id.seek_popUp)).getMax());
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_play_popUp).getVisibility());
        click(root, R.id.img_close_popUp);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        List<VideoItem> history = store.getHistory();
        assertEquals(1, history.size());
        VideoItem item = history.get(0);
        assertEquals(id, item.getId());
        // Nothing played, so the saved position is the 700 ms the service was started with and the
        // percent stays 0.
        assertEquals(700, item.getPosition());
        assertEquals(0, item.getPercent());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }
}
