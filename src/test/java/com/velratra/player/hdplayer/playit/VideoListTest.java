/*
 * Robolectric tests that drive HDMXPlayerVideoList through its own views and check the outcome on
 * disk, in preferences, in snackbars, toasts and started intents. Each test copies videos onto the
 * device TestDevice sets up and opens the list with open(). It then acts through helpers: row()
 * for a list row, option() for the bottom sheet, select() for selection mode, and press() to
 * confirm the latest AlertDialog. Work the activity posts only runs when idle() advances the main
 * looper clock, so every helper idles after it clicks. SD-card tests mount a removable volume and
 * answer its hint dialog and tree picker.
 */
package com.velratra.player.hdplayer.playit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerVideoList;
import com.velratra.player.hdplayer.playit.classes.HDMXPlayerFloatingService;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppPreferences;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * The activity from the latest open(); all helpers read views through it, so after a second
     * open() they see the new instance.
     */
    HDMXPlayerVideoList act;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // exitFlag is static and outlives a test; rateDialogAfterThePlayer shows that a value of 1
        // brings up the rate dialog on resume, so it is reset before and after every test.
        HDMXPlayerPlayer.exitFlag = 0;
    }

    @After
    public void tearDown() {
        HDMXPlayerPlayer.exitFlag = 0;
    }

    ActivityController<HDMXPlayerVideoList> open(String folder) {
        // The activity shows mName as given: listsTheFolderWithHistory opens "movies" for files in
        // Movies and the toolbar reads "movies".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HDMXPlayerVideoList.class)
                .putExtra("FROM", "main_page").putExtra("mName", folder);
        // setup() runs create, start and resume; the 100 ms idle after it lets the list finish
        // loading before a test reads videoItems or rows.
        ActivityController<HDMXPlayerVideoList> controller = Robolectric.buildActivity(HDMXPlayerVideoList.class, intent).setup();
        act = controller.get();
        idle(100);
        return controller;
    }

    static void idle(int ms) {
        // Runs every task due within the next ms milliseconds of the looper clock, including
        // delayed reloads such as the ones tests wait 1000 ms for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View row(int position, int id) {
        RecyclerView list = act.findViewById(R.id.rv_videoList);
        // Positions are adapter positions, which count the view-type-2 item between videos, so the
        // second video of a folder is at position 2. The row must be bound, or the view holder
        // lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    void option(int position, int id) {
        // The more button shows a bottom sheet fragment tagged bottom_view_video_list; the idle
        // lets it attach before it is looked up, and the second idle runs the chosen entry's work.
        row(position, R.id.img_row_more_videoList).performClick();
        idle(100);
        act.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list").getView().findViewById(id).performClick();
        idle(100);
    }

    void select(int... positions) {
        // The long click only enters selection mode and selects nothing: noVideoSelected clicks
        // the checkbox once more after select(0) and ends with no video selected, so the first
        // position is checked by the loop below.
        row(positions[0], R.id.cv_row_videoList).performLongClick();
        idle(100);
        for (int position : positions) {
            row(position, R.id.ckb_row_videoList).performClick();
        }
    }

    static void press() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static EditText renameField() {
        // The rename dialog's custom container holds the EditText as its first child; it opens
        // with the name minus its extension, "clip" for clip.mp4.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * A sparse 3 GiB video.
     */
    static File big(File file) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // 3L << 30 is 3 × 2^30 = 3,221,225,472 bytes, set without writing data; the properties
            // dialog shows this as "3.22 GB", that is the count over 10^9 rounded to two places.
            out.setLength(3L << 30);
        }
        return file;
    }

    /**
     * Makes File.delete fail ("+i") or work ("-i"), as on an SD card before the grant; root ignores the
     * folder's mode, not the immutable flag.
     */
    static void chattr(String flag, File... files) throws Exception {
        for (File file : files) {
            file.getParentFile().setWritable(flag.equals("-i"));
            // waitFor makes sure the flag is set or cleared before the caller goes on to delete or
            // to check the file.
            new ProcessBuilder("chattr", flag, file.getPath()).start().waitFor();
        }
    }

    String snackbar() {
        // The idle lets the snackbar appear; with no snackbar the lookup returns null and this
        // throws, so blankOrUnchangedRenameChangesNothing checks for null directly instead.
        idle(100);
        return ((TextView) act.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void listsTheFolderWithHistory() {
        File a = TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Movies", "b.mp4");
        TestDevice.video("Other", "c.mp4");
        // Position 1500 and percent 50 are stored for a alone, and the list item for a must carry
        // both; c in Other must not be listed.
        new PlaybackHistoryStore(RuntimeEnvironment.getApplication()).saveItem(a.getPath(), 1500, 50);
        open("movies");
        assertEquals("movies", ((TextView) act.findViewById(R.id.tv_toolbar)).getText().toString());
        assertEquals(3, act.videoItems.size());
        assertEquals(2, act.videoItems.get(1).getViewType());
        VideoItem first = act.videoItems.get(0);
        assertEquals(a.getPath(), first.getPath());
        assertEquals(1500, first.getPosition());
        assertEquals(50, first.getPercent());
        assertEquals("b.mp4", ((TextView) row(2, R.id.tv_row_videoList_name)).getText().toString());
    }

    @Test
    public void gridModeSurvivesRenameAndRestart() {
        TestDevice.video("Movies", "a.mp4");
        open("Movies");
        // The toolbar icon switches to grid, where items take view type 4; the rename and its 1000
        // ms reload must keep that type, and the reopened activity must start in grid with the
        // grid icon.
        act.findViewById(R.id.img_toolbar).performClick();
        idle(100);
        option(0, R.id.tv_sheet_rename);
        renameField().setText("b");
        press();
        idle(1000);
        assertEquals(4, act.videoItems.get(0).getViewType());
        open("Movies");
        assertTrue(((RecyclerView) act.findViewById(R.id.rv_videoList)).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(4, act.videoItems.get(0).getViewType());
        assertEquals(R.drawable.ic_view_grid, shadowOf(((ImageView) act.findViewById(R.id.img_toolbar)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowTapPlaysTheFolder() {
        TestDevice.video("Movies", "a.mp4");
        File b = TestDevice.video("Movies", "b.mp4");
        open("Movies");
        ActivityManager.RunningServiceInfo floating = new ActivityManager.RunningServiceInfo();
        floating.service = new ComponentName(act, HDMXPlayerFloatingService.class);
        // Registers one running floating service so the tap is expected to stop it before starting
        // the player.
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(floating));
        row(2, R.id.cv_row_videoList).performClick();
        assertEquals(floating.service, shadowOf(act).getNextStoppedService().getComponent());
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("videoList", play.getStringExtra("FROM"));
        ArrayList<VideoItem> list = play.getParcelableArrayListExtra("video_list");
        // The passed list keeps the view-type-2 item, so b is at index 2 while video_position is
        // 1, b's place among the videos only.
        assertEquals(b.getPath(), list.get(2).getPath());
        assertEquals(1, play.getIntExtra("video_position", -1));
    }

    @Test
    public void sheetHideMovesTheFileToThePrivateList() {
        File a = TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Movies", "b.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_hide);
        press();
        // Hiding renames to a dot-prefixed name in the same folder and records that new path and
        // name in the locked videos.
        File hidden = new File(a.getParent(), ".a.mp4");
        assertTrue(hidden.exists() && !a.exists());
        VideoItem locked = new AppPreferences(act).getLockedVideos().get(0);
        assertEquals(hidden.getPath(), locked.getPath());
        assertEquals(".a.mp4", locked.getName());
        assertEquals("Videos is Locked, watch in at private folder", snackbar());
        idle(1000);
        // After the delayed reload the adapter has two items, one fewer than the three it had with
        // a, the view-type-2 item and b.
        assertEquals(2, act.adapter.getItemCount());
    }

    @Test
    public void cancelledSheetHideThenHideAndDeletePlayTheTappedVideo() {
        File a = TestDevice.video("Movies", "a.mp4");
        File b = TestDevice.video("Movies", "b.mp4");
        TestDevice.video("Movies", "c.mp4");
        TestDevice.video("Movies", "d.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_hide);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        select(2);
        act.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        press();
        assertTrue(a.exists() && new File(b.getParent(), ".b.mp4").exists());
        idle(1000);
        select(2);
        act.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        press();
        row(3, R.id.cv_row_videoList).performClick();
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("video_position", -1));
    }

    @Test
    public void sheetPropertiesShowTheFile() throws Exception {
        File a = big(TestDevice.video("Movies", "a.mp4"));
        open("Movies");
        option(0, R.id.tv_sheet_properties);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("a.mp4", act.nameText.getText().toString());
        assertEquals(a.getPath(), act.locationText.getText().toString());
        // The 3 GiB file gives "3.22 GB", as worked out in big().
        assertEquals("3.22 GB", act.sizeText.getText().toString());
    }

    @Test
    public void selectionHidesAndCountsSeveral() throws Exception {
        File a = big(TestDevice.video("Movies", "a.mp4"));
        File b = TestDevice.video("Movies", "b.mp4");
        File c = TestDevice.video("Movies", "c.mp4");
        open("Movies");
        // Positions 0 and 2 are a and b; position 1 is the view-type-2 item and c stays
        // unselected.
        select(0, 2);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());
        assertEquals("2 items selected", ((TextView) act.findViewById(R.id.tv_tbSelected)).getText().toString());
        act.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_properties));
        assertEquals("2", act.multiContainsText.getText().toString());
        // The 3 GiB a plus the small b still rounds to "3.22 GB"; press() then closes this
        // properties dialog before the hide.
        assertEquals("3.22 GB", act.multiSizeText.getText().toString());
        press();
        act.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        press();
        row(0, R.id.cv_row_videoList).performLongClick();
        // Entering selection mode again after the hide shows "0 items selected", so the earlier
        // selection was cleared.
        assertEquals("0 items selected", ((TextView) act.findViewById(R.id.tv_tbSelected)).getText().toString());
        assertTrue(new File(a.getParent(), ".a.mp4").exists() && new File(b.getParent(), ".b.mp4").exists() && c.exists());
        assertEquals(2, new AppPreferences(act).getLockedVideos().size());
    }

    @Test
    public void renameKeepsTheExtension() {
        File a = TestDevice.video("Movies", "clip.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_rename);
        assertEquals("clip", renameField().getText().toString());
        renameField().setText("holiday");
        // The typed name gets the old ".mp4" extension added, giving holiday.mp4, and the item's
        // path is updated after the 1000 ms reload.
        press();
        idle(1000);
        File renamed = new File(a.getParent(), "holiday.mp4");
        assertTrue(renamed.exists() && !a.exists());
        assertEquals(renamed.getPath(), act.videoItems.get(0).getPath());
        assertEquals("Video is Renamed", snackbar());
    }

    @Test
    public void blankOrUnchangedRenameChangesNothing() {
        File a = TestDevice.video("Movies", "clip.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_rename);
        // The first press keeps the prefilled "clip" unchanged; the second submits only spaces;
        // neither may rename the file or show a snackbar.
        press();
        option(0, R.id.tv_sheet_rename);
        renameField().setText("  ");
        press();
        idle(1000);
        assertTrue(a.exists());
        assertNull(act.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void takenNamesKeepTheOtherFileAndATapAfterARenamePlaysTheTappedVideo() {
        File a = TestDevice.video("Movies", "a.mp4");
        File b = TestDevice.video("Movies", "b.mp4");
        // .b.mp4 is not among the rows, so position 2 below is b; it takes the name b's hide would
        // need.
        File hidden = TestDevice.video("Movies", ".b.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_rename);
        renameField().setText("b");
        press();
        // Renaming a to b collides with b.mp4, and hiding b collides with .b.mp4; both must leave
        // all three files as they were.
        assertEquals("Some error occurs", snackbar());
        option(2, R.id.tv_sheet_hide);
        press();
        assertTrue(a.exists() && b.exists() && hidden.exists());
        option(0, R.id.tv_sheet_rename);
        renameField().setText("c");
        press();
        idle(1000);
        row(0, R.id.cv_row_videoList).performClick();
        // After a successful rename to c, row 0 must still start the player at video_position 0.
        assertEquals(0, shadowOf(act).getNextStartedActivity().getIntExtra("video_position", -1));
    }

    @Test
    public void renameOfAVanishedFileReportsAnError() {
        File a = TestDevice.video("Movies", "clip.mp4");
        open("Movies");
        // The file goes away after the list has loaded, so the rename works on a path that no
        // longer exists; this error comes as a toast, not a snackbar.
        a.delete();
        option(0, R.id.tv_sheet_rename);
        renameField().setText("other");
        press();
        assertEquals("Some error occurs", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSelectedFiles() {
        File a = TestDevice.video("Movies", "a.mp4");
        File b = TestDevice.video("Movies", "b.mp4");
        open("Movies");
        select(0, 2);
        act.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        press();
        assertFalse(a.exists() || b.exists());
        // One adapter item is left once both videos are gone, and the selection toolbar is hidden.
        assertEquals(1, act.adapter.getItemCount());
        assertEquals(View.GONE, act.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());
    }

    @Test
    public void deleteBetweenHeadersLeavesNoHeaderInTheGrid() {
        for (String name : new String[] {"a", "b", "c", "d", "e"}) {
            TestDevice.video("Movies", name + ".mp4");
        }
        open("Movies");
        // Positions 2 and 3 both follow the view-type-2 item; after the delete and the switch to
        // grid, the three videos left must all be type 4.
        select(2, 3);
        act.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        press();
        act.findViewById(R.id.img_toolbar).performClick();
        idle(100);
        assertEquals(3, act.videoItems.size());
        for (VideoItem item : act.videoItems) {
            assertEquals(4, item.getViewType());
        }
    }

    @Test
    public void noVideoSelected() {
        File a = TestDevice.video("Movies", "a.mp4");
        open("Movies");
        select(0);
        // Unchecking the only selected row leaves nothing selected, so properties answers with a
        // snackbar and delete with a toast while a stays on disk.
        row(0, R.id.ckb_row_videoList).performClick();
        act.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_properties));
        assertEquals("No Video Selected", snackbar());
        act.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        press();
        assertEquals("No video selected, no video delete", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
    }

    @Test
    public void shareSendsContentUris() throws Exception {
        File a = TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Movies", "b.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_share);
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("video/*", sent.getType());
        Uri uri = sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The shared Uri is a content Uri whose authority is the app's package name; opening it
        // through the resolver must give the file's full length.
        assertEquals(act.getPackageName(), uri.getAuthority());
        assertEquals(a.length(), act.getContentResolver().openFileDescriptor(uri, "r").getStatSize());
        select(2);
        // Sharing the same selection twice must send one stream each time, so repeated shares
        // don't pile up Uris.
        for (int i = 0; i < 2; i++) {
            act.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_share));
            assertEquals(1, shadowOf(act).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        }
    }

    @Test
    public void sdCardHideUsesTheGrantedTree() {
        File root = TestDevice.sdCard();
        // The tree grant is stored in preferences beforehand, so the hide goes through the tree at
        // once with no hint, and its snackbar text differs from internal storage's.
        new AppPreferences(RuntimeEnvironment.getApplication()).setSdCardUri(TestDevice.grantSdCard(root).toString());
        File a = TestDevice.copy(new File(root, "Movies"), "a.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_hide);
        press();
        assertTrue(new File(root, "Movies/.a.mp4").exists() && !a.exists());
        assertEquals(new File(root, "Movies/.a.mp4").getPath(), new AppPreferences(act).getLockedVideos().get(0).getPath());
        assertEquals("Video is locked", snackbar());
    }

    @Test
    public void sdCardHideWaitsForTheFirstGrant() {
        File root = TestDevice.sdCard();
        TestDevice.copy(new File(root, "Movies"), "a.mp4");
        TestDevice.copy(new File(root, "Movies"), "b.mp4");
        open("Movies");
        select(0, 2);
        act.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        // No grant exists yet: the hide waits behind the hint and the picker and must still hide
        // both files once the tree is granted.
        press();
        TestDevice.answerPicker(act, root, Activity.RESULT_OK);
        idle(100);
        assertTrue(new File(root, "Movies/.a.mp4").exists() && new File(root, "Movies/.b.mp4").exists());
    }

    @Test
    public void sdCardDeleteAsksOnceThenDeletesAll() throws Exception {
        File root = TestDevice.sdCard();
        File a = TestDevice.copy(new File(root, "Movies"), "a.mp4");
        File b = TestDevice.copy(new File(root, "Movies"), "b.mp4");
        TestDevice.copy(new File(root, "Movies"), "c.mp4");
        open("Movies");
        select(0, 2);
        // The immutable flag makes plain File.delete fail for a and b; it is cleared again before
        // the picker answers, so the delete made after the grant can succeed.
        chattr("+i", a, b);
        act.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        press();
        chattr("-i", a, b);
        // Two dialogs were shown: the delete confirmation and one SD-card hint for both files.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        TestDevice.answerPicker(act, root, Activity.RESULT_OK);
        idle(100);
        assertFalse(a.exists() || b.exists());
        assertEquals("2 video is Deleted", snackbar());
        row(1, R.id.cv_row_videoList).performClick();
        // Only c is left, so tapping its row must start the player at video_position 0.
        assertEquals(0, shadowOf(act).getNextStartedActivity().getIntExtra("video_position", -1));
    }

    @Test
    public void sdCardOperationLeftAtTheHintOrPickerDoesNotRunAtALaterGrant() {
        File root = TestDevice.sdCard();
        File a = TestDevice.copy(new File(root, "Movies"), "a.mp4");
        TestDevice.copy(new File(root, "Movies"), "b.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_hide);
        // Back leaves the confirmation open; press() confirms it, back then leaves the hint open
        // too, and cancel on the hint drops the hide of a.
        TestDevice.pressBackOnDialog();
        press();
        TestDevice.pressBackOnDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        option(2, R.id.tv_sheet_rename);
        renameField().setText("x");
        press();
        // The grant answers the rename of b alone: b becomes x.mp4 and a must stay unhidden.
        TestDevice.answerPicker(act, root, Activity.RESULT_OK);
        idle(1000);
        assertTrue(a.exists() && new File(root, "Movies/x.mp4").exists());
        // grantSdCard builds the same tree Uri; releasing it makes the next operations ask for the
        // tree again.
        act.getContentResolver().releasePersistableUriPermission(TestDevice.grantSdCard(root), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        option(0, R.id.tv_sheet_hide);
        press();
        // The picker is cancelled for the second hide; the later grant for renaming x to y must
        // not run that hide either.
        TestDevice.answerPicker(act, root, Activity.RESULT_CANCELED);
        option(2, R.id.tv_sheet_rename);
        renameField().setText("y");
        press();
        TestDevice.answerPicker(act, root, Activity.RESULT_OK);
        idle(1000);
        assertTrue(a.exists() && new File(root, "Movies/y.mp4").exists());
    }

    @Test
    public void sdCardRenameAsksForTheTreeFirst() {
        File root = TestDevice.sdCard();
        File a = TestDevice.copy(new File(root, "Movies"), "a.mp4");
        open("Movies");
        option(0, R.id.tv_sheet_rename);
        renameField().setText("b");
        press();
        assertTrue(a.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The tree picker is started with request code 99, and the rename only happens once its
        // result arrives; the granted tree is then saved as the SD-card Uri.
        assertEquals(99, pick.requestCode);
        Uri tree = DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, root.getName() + ":");
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle(1000);
        assertTrue(new File(root, "Movies/b.mp4").exists() && !a.exists());
        assertEquals(tree.toString(), new AppPreferences(act).getSdCardUri());
    }

    @Test
    public void rateDialogAfterThePlayer() {
        ActivityController<HDMXPlayerVideoList> controller = open("Movies");
        // A value of 1, as after the player, makes the next resume show the rate dialog, with its
        // exit view hidden.
        HDMXPlayerPlayer.exitFlag = 1;
        controller.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, rate.findViewById(R.id.exit).getVisibility());
        rate.findViewById(R.id.rate_layout).performClick();
        // Tapping rate stores "hi" under "rate" in MyPref and opens the store page for this
        // package without finishing the activity; the next resume then finishes it.
        assertEquals("hi", act.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("rate", null));
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
        assertFalse(act.isFinishing());
        controller.pause().resume();
        assertTrue(act.isFinishing());
    }
}
