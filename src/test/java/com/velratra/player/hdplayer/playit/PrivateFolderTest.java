/*
 * Robolectric tests of the PIN screen and of the list of locked videos, driven through their views
 * and checked on disk, in the preference store and in started intents. Each test seeds the store
 * through helpers that hide a copy of a file under a leading dot and append its entry, so rows
 * follow the order of the lock calls. Rows are fetched only after the main looper idles and the
 * list is laid out, and dialogs and the options sheet are clicked only after the posted work has
 * run. Cases on the SD card answer a document-tree picker through TestDevice before the pending
 * unlock or delete completes.
 */
package com.velratra.player.hdplayer.playit;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPrivateFolder;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPrivateList;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppPreferences;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class PrivateFolderTest {
    AppPreferences prefs;
    File movies;

    @Before
    public void setUp() {
        // Device setup comes first, so the store and the storage directories exist before any
        // activity reads them.
        TestDevice.setUp();
        // The store is built on the same application the activities use, so values written here
        // are the ones the screens read back.
        prefs = new AppPreferences(TestDevice.app());
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
    }

    // --- PIN screen ---

    @Test
    public void pinIsSetConfirmedThenEntered() {
        HDMXPlayerPrivateFolder activity = pinScreen();
        // The first visit asks for a new PIN; four digits restart the same screen and finish this
        // one, and the second visit confirms them.
        assertEquals("Set your PIN", text(activity, R.id.tv_private));
        // Setting the text alone is enough, as the screen acts once four digits are in and no
        // button is pressed.
        type(activity, "1234");
        assertEquals(HDMXPlayerPrivateFolder.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity = pinScreen();
        assertEquals("Confirm PIN", text(activity, R.id.tv_private));
        type(activity, "1234");
        assertEquals("PIN is set", ShadowToast.getTextOfLatestToast());
        Intent list = next(activity);
        assertEquals(HDMXPlayerPrivateList.class.getName(), list.getComponent().getClassName());
        // Only a confirmed PIN opens the list, tagged as coming from the private screen.
        assertEquals("private", list.getStringExtra("FROM"));
        activity = pinScreen();
        assertEquals("Please enter PIN", text(activity, R.id.tv_private));
        type(activity, "1234");
        assertEquals(HDMXPlayerPrivateList.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPinShowsErrorAndMessageThenClears() {
        prefs.setPin("1234");
        HDMXPlayerPrivateFolder activity = pinScreen();
        EditText pin = activity.findViewById(R.id.et_private_pin);
        type(activity, "9999");
        // The wrong-PIN state is checked at once, before its delay runs out.
        assertEquals(Color.RED, pin.getCurrentTextColor());
        assertTrue(shows(activity, "WRONG PIN TRY AGAIN"));
        assertNull(next(activity));
        // After 500 ms the posted reset has run and has cleared the field and its red colour.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals("", pin.getText().toString());
        assertNotEquals(Color.RED, pin.getCurrentTextColor());
    }

    @Test
    public void confirmMismatchKeepsTempPinAndBackDropsIt() {
        prefs.setTempPin("1234");
        HDMXPlayerPrivateFolder activity = pinScreen();
        type(activity, "5678");
        assertNull(next(activity));
        // A confirm that does not match keeps the first entry waiting and sets no PIN; the store
        // reports an unset PIN as the text "null".
        assertEquals("1234", prefs.getTempPin());
        assertEquals("null", prefs.getPin());
        activity.findViewById(R.id.img_back_privateFolder).performClick();
        assertEquals("null", prefs.getTempPin());
        assertTrue(activity.isFinishing());
    }

    // --- private list ---

    @Test
    public void listShowsLockedVideosAndPlaysOne() {
        lock(movies, "a.mp4", 125000);
        File b = lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // Two videos give three rows, because a row of type 2 sits at position 1 between them.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getAdapter().getItemViewType(1));
        assertEquals("a", text(row(rv, 0), R.id.tv_row_videoList_name));
        // The duration is stored in milliseconds: 125000 ms is 125 s, so 2 min and 5 s, shown as
        // "02:05".
        assertEquals("02:05", text(row(rv, 0), R.id.tv_row_videoList_duration));
        row(rv, 2).performClick();
        Intent play = next(activity);
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("private_list", play.getStringExtra("FROM"));
        // Row 2 holds b, the second video, and the extra carries 1, yet the sent list still has b
        // at index 2, so that list keeps the row at index 1.
        assertEquals(1, play.getIntExtra("video_position_private", -1));
        ArrayList<VideoItem> sent = play.getParcelableArrayListExtra("video_list_private");
        assertEquals(b.getPath(), sent.get(2).getPath());
    }

    @Test
    public void gridModeIsToggledAndKept() {
        lock(movies, "a.mp4", 0);
        lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        // The toolbar image switches the list to a three-column grid, whose rows use type 4, and
        // it stores mode 1.
        activity.findViewById(R.id.img_toolbar).performClick();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(4, rv.getAdapter().getItemViewType(0));
        assertEquals(1, prefs.getViewMode());
        // A fresh list screen reads mode 1 from the store and opens straight in the grid.
        rv = privateList().findViewById(R.id.rv_PrivateVideoList);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("a", text(row(rv, 0), R.id.tv_row_videoList_name));
    }

    @Test
    public void optionsSheetUnlocksFileOnDisk() {
        File hidden = lock(movies, "a.mp4", 0);
        File b = lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        row(activity.findViewById(R.id.rv_PrivateVideoList), 0).findViewById(R.id.img_row_more_videoList).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        // The sheet shows the stored name, leading dot included.
        assertEquals(".a.mp4", ((TextView) sheet.getDialog().findViewById(R.id.tv_sheet_name)).getText().toString());
        sheet.getDialog().findViewById(R.id.tv_sheet_unlock).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(hidden.exists());
        assertTrue(new File(movies, "a.mp4").exists());
        // Unlocking renames the file back without the dot and removes only its entry, so b stays
        // listed.
        assertFalse(locked().contains(hidden.getPath()));
        assertTrue(locked().contains(b.getPath()));
        assertTrue(shows(activity, "Video is unlock"));
    }

    @Test
    public void deleteNeedsASelectionThenRemovesFileAndEntry() {
        File keep = lock(movies, "a.mp4", 0);
        File gone = lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // A long press only opens selection mode and checks nothing, so the first delete reports
        // an empty selection.
        row(rv, 0).performLongClick();
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No video selected, no video delete", ShadowToast.getTextOfLatestToast());
        row(rv, 0).performLongClick();
        row(rv, 2).findViewById(R.id.ckb_row_videoList).performClick();
        // Two spaces sit between the count and the words in the toolbar text.
        assertEquals("1  items selected", text(activity, R.id.tv_tbSelected));
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertFalse(locked().contains(gone.getPath()));
        assertTrue(shows(activity, "Video is deleted"));
    }

    @Test
    public void unlockOfAMissingFileKeepsItsEntryAndGoesOn() {
        File missing = lock(movies, "a.mp4", 0);
        missing.delete();
        File b = lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        // Rows 0 and 2 are a and b, since position 1 is the ad row.
        unlockSelected(activity, 0, 2);
        assertFalse(new File(movies, "a.mp4").exists());
        // The unlock of a fails as its file is gone, so its entry stays while b is still unlocked.
        assertTrue(locked().contains(missing.getPath()));
        assertTrue(new File(movies, "b.mp4").exists());
        assertFalse(locked().contains(b.getPath()));
        // The list refresh is posted with a delay, so 1000 ms are run before the rows are counted.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        // a and the list's ad row
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_PrivateVideoList)).getAdapter().getItemCount());
    }

    @Test
    public void rowsShowANameWithoutDotAndKeepTheirCheckWhenRebound() {
        lock(movies, "a.mp4", 0);
        lock(movies, "clip", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // ".clip" has no extension, so the row shows the name without its dot, while "a.mp4" is
        // shown as "a".
        assertEquals("clip", text(row(rv, 2), R.id.tv_row_videoList_name));
        row(rv, 0).performLongClick();
        row(rv, 0).findViewById(R.id.ckb_row_videoList).performClick();
        // A second long press rebinds the rows.
        row(rv, 2).performLongClick();
        // Rows are matched to their checks by the video, so row 0 stays checked after the rebind
        // and the count is still 1.
        assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.ckb_row_videoList)).isChecked());
        assertEquals("1  items selected", text(activity, R.id.tv_tbSelected));
    }

    @Test
    public void optionsSheetUnlocksAFileAtTheSdCardRoot() {
        File sd = TestDevice.sdCard();
        lock(sd, "s.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        sheet(activity, 0, R.id.tv_sheet_unlock);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A file directly at the volume root also needs the tree grant, after which it is restored
        // and the store is empty.
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        assertTrue(new File(sd, "s.mp4").exists());
        assertEquals(new ArrayList<String>(), locked());
    }

    @Test
    public void sdCardUnlockAsksForTheTreeOnceThenUsesTheGrant() {
        File sd = TestDevice.sdCard();
        File dir = new File(sd, "Movies");
        File s = lock(dir, "s.mp4", 0);
        File t = lock(dir, "t.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        // Right after the unlock is confirmed, s is still hidden: the rename waits for the hint
        // and the picker.
        unlockSelected(activity, 0);
        assertTrue(s.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The tree covers the whole volume: its document id is the volume name followed by a
        // colon, under the authority TestDevice uses.
        Uri tree = DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, sd.getName() + ":");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(new File(dir, "s.mp4").exists());
        assertEquals(tree.toString(), prefs.getSdCardUri());
        // With the granted tree kept in the store, the second unlock completes with no new hint or
        // picker.
        unlockSelected(activity, 1);
        assertTrue(new File(dir, "t.mp4").exists());
        assertFalse(t.exists());
        assertFalse(locked().contains(t.getPath()));
    }

    @Test
    public void unlockStoresOnlyTheOtherVideosAndADeleteKeepsItOut() {
        lock(movies, "a.mp4", 0);
        File b = lock(movies, "b.mp4", 0);
        File c = lock(movies, "c.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        unlockSelected(activity, 0);
        // The store is rewritten from the remaining videos only, in their order, with neither a
        // nor the ad row in it.
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), locked());
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // Rows are now b, the ad row, and c, so c is checked at position 2 and a must not return
        // with the delete.
        row(rv, 1).performLongClick();
        row(rv, 2).findViewById(R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(c.exists());
        assertEquals(Arrays.asList(b.getPath()), locked());
    }

    @Test
    public void neighbouringSeparatorRowsAreAllStripped() {
        lock(movies, "a.mp4", 0);
        // Two neighbouring separator rows, as earlier versions stored them.
        ArrayList<VideoItem> items = prefs.getLockedVideos();
        for (int type = 2; type <= 3; type++) {
            VideoItem separator = new VideoItem();
            separator.setViewType(type);
            items.add(separator);
        }
        prefs.setLockedVideos(items);
        lock(movies, "b.mp4", 0);
        lock(movies, "c.mp4", 0);
        lock(movies, "d.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // Both stored separators are dropped before the ad row goes in, so rows are a, the ad row,
        // b, c, d and b is at position 2.
        assertEquals("b", text(row(rv, 2), R.id.tv_row_videoList_name));
        unlockSelected(activity, 2, 3);
        activity.findViewById(R.id.img_toolbar).performClick();
        // After b and c are unlocked the grid shows 2 items, so no stored separator is counted
        // again.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void closedSelectionAndCancelledUnlockAreNotCarriedOver() {
        File x = lock(movies, "a.mp4", 0);
        lock(movies, "b.mp4", 0);
        lock(movies, "c.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        row(rv, 0).performLongClick();
        row(rv, 0).findViewById(R.id.ckb_row_videoList).performClick();
        // Closing selection mode must forget the check on a.
        activity.findViewById(R.id.img_toolBarVideoList_actionClose).performClick();
        sheet(activity, 2, R.id.tv_sheet_unlock);
        TestDevice.pressBackOnDialog();
        // The sheet's unlock for b is left by a back press and its confirm is cancelled, so
        // neither a nor b may join the later unlock of c.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        unlockSelected(activity, 3);
        assertTrue(x.exists());
        assertTrue(new File(movies, "c.mp4").exists());
    }

    @Test
    public void sdCardDeleteLeftAtTheHintIsDroppedAndSeveralWaitForOneGrant() {
        File sd = TestDevice.sdCard();
        File x = lock(new File(sd, "Movies"), "x.mp4", 0);
        File s = lock(new File(sd, "Movies"), "s.mp4", 0);
        File t = lock(new File(sd, "Movies"), "t.mp4", 0);
        // The rewritten paths make deletes of x, s and t take the tree route and wait for a grant.
        ArrayList<VideoItem> items = listedOnTheVolume(sd);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // x's delete stops at the hint, which is left with back and cancel.
        confirmSelected(activity, R.id.img_tbVideoList_actionDelete, 0);
        TestDevice.pressBackOnDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();
        confirmSelected(activity, R.id.img_tbVideoList_actionDelete, 2, 3);
        // Four dialogs: two confirms and two hints, so s and t waiting together raise a single
        // hint.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        assertFalse(s.exists() || t.exists());
        assertTrue(x.exists());
        // After the grant only x remains, stored under its rewritten volume path, and the dropped
        // delete of x is not replayed.
        assertEquals(Arrays.asList(items.get(0).getPath()), locked());
        // x and the list's ad row
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(shows(activity, "Video is deleted"));
    }

    @Test
    public void deleteKeepsTheRowOfAFileWaitingForTheSdCard() {
        File sd = TestDevice.sdCard();
        File s = lock(new File(sd, "Movies"), "s.mp4", 0);
        // The paths are rewritten before b is locked, so only s takes the tree route and b keeps
        // its real path.
        listedOnTheVolume(sd);
        File b = lock(movies, "b.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        confirmSelected(activity, R.id.img_tbVideoList_actionDelete, 0, 2);
        // b is deleted at once, while s keeps its row until the grant arrives.
        assertFalse(b.exists());
        // s and the list's ad row
        assertEquals(2, rv.getAdapter().getItemCount());
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        assertFalse(s.exists());
        // Once s is deleted, only one row is left.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(new ArrayList<String>(), locked());
    }

    @Test
    public void sdCardDeleteLeftAtThePickerIsDropped() {
        File sd = TestDevice.sdCard();
        File dir = new File(sd, "Movies");
        File x = lock(dir, "x.mp4", 0);
        File y = lock(dir, "y.mp4", 0);
        lock(dir, "z.mp4", 0);
        ArrayList<VideoItem> items = listedOnTheVolume(sd);
        HDMXPlayerPrivateList activity = privateList();
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        confirmSelected(activity, R.id.img_tbVideoList_actionDelete, 0, 2);
        // The cancelled picker drops the waiting deletes of x and y, so the later grant for z's
        // unlock does not delete them.
        TestDevice.answerPicker(activity, sd, Activity.RESULT_CANCELED);
        sheet(activity, 3, R.id.tv_sheet_unlock);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        assertTrue(new File(dir, "z.mp4").exists());
        assertTrue(x.exists() && y.exists());
        // Entries for x and y stay in store order under their rewritten paths.
        assertEquals(Arrays.asList(items.get(0).getPath(), items.get(1).getPath()), locked());
        // x, the list's ad row and y
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void optionsSheetShowsProperties() {
        File hidden = lock(movies, "a.mp4", 0);
        HDMXPlayerPrivateList activity = privateList();
        sheet(activity, 0, R.id.tv_sheet_properties);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shows(dialog, ".a.mp4"));
        assertTrue(shows(dialog, hidden.getAbsolutePath()));
        // The size is formatted as the app formats it, from the hidden file's length in bytes.
        assertTrue(shows(dialog, Formatter.formatFileSize(activity, hidden.length())));
    }

    // Locks a file as the main screen does: renamed with a leading dot and listed in the store.
    File lock(File dir, String name, long duration) {
        // The name and path kept in the entry are the hidden ones with the dot, and duration is in
        // milliseconds.
        File file = TestDevice.copy(dir, "." + name);
        VideoItem item = new VideoItem();
        item.setPath(file.getPath());
        item.setName(file.getName());
        item.setDuration(duration);
        // Each call appends, so the order of lock calls in a test decides the row order.
        ArrayList<VideoItem> items = prefs.getLockedVideos();
        items.add(item);
        prefs.setLockedVideos(items);
        return file;
    }

    ArrayList<String> locked() {
        // Stored paths in store order, for exact list comparisons.
        ArrayList<String> paths = new ArrayList<>();
        for (VideoItem item : prefs.getLockedVideos()) {
            paths.add(item.getPath());
        }
        return paths;
    }

    // The paths as a device lists the volume, where File.delete fails and the tree route takes over.
    ArrayList<VideoItem> listedOnTheVolume(File sd) {
        // Every entry in the store at call time is rewritten, so entries locked later keep their
        // real paths.
        ArrayList<VideoItem> items = prefs.getLockedVideos();
        for (VideoItem item : items) {
            // The stored name already has its leading dot, so the path points to the hidden file
            // on the volume.
            item.setPath("/storage/" + sd.getName() + "/Movies/" + item.getName());
        }
        prefs.setLockedVideos(items);
        return items;
    }

    /**
     * The toolbar action with this id unlocks the selected rows.
     */
    static void unlockSelected(HDMXPlayerPrivateList activity, int... positions) {
        confirmSelected(activity, R.id.img_tbVideoList_hideMultiple, positions);
    }

    // Selects the rows in action mode, taps the toolbar action (unlock or delete) and confirms it.
    static void confirmSelected(HDMXPlayerPrivateList activity, int action, int... positions) {
        RecyclerView rv = activity.findViewById(R.id.rv_PrivateVideoList);
        // The long press only starts selection mode, so the first position is still checked in the
        // loop below.
        row(rv, positions[0]).performLongClick();
        for (int position : positions) {
            row(rv, position).findViewById(R.id.ckb_row_videoList).performClick();
        }
        activity.findViewById(action).performClick();
        // Positive confirms the action; an SD-card item then goes on to a hint dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static void sheet(HDMXPlayerPrivateList activity, int position, int option) {
        row(activity.findViewById(R.id.rv_PrivateVideoList), position).findViewById(R.id.img_row_more_videoList).performClick();
        // The sheet is a dialog fragment added by a fragment transaction, so the looper runs
        // before it is looked up by its tag.
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        sheet.getDialog().findViewById(option).performClick();
        // Idling again lets the option's dialog or action come up before the caller goes on.
        idle();
    }

    static HDMXPlayerPrivateFolder pinScreen() {
        return Robolectric.buildActivity(HDMXPlayerPrivateFolder.class).setup().get();
    }

    static HDMXPlayerPrivateList privateList() {
        return Robolectric.buildActivity(HDMXPlayerPrivateList.class).setup().get();
    }

    /**
     * Setting the text is what triggers the PIN check on this screen.
     */
    static void type(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.et_private_pin)).setText(pin);
    }

    static Intent next(Activity activity) {
        // Each call takes the next started intent off the queue, and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView rv, int position) {
        idle();
        // A fixed 480 by 800 layout makes the holders exist; a position outside the laid-out rows
        // has no holder and fails here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickDialog(int which) {
        // Idling first makes sure the dialog has been shown, and the latest one must be an
        // AppCompat AlertDialog.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Work posted by the button's handler, such as file moves and list refresh, runs before
        // the test asserts.
        idle();
    }

    static boolean shows(Activity activity, String text) {
        // Idling first lets pending toasts or snackbars reach the view tree before it is searched.
        idle();
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View v, String text) {
        // Depth-first search for a text view whose whole text matches exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        // Runs every task now due on the main looper; delayed tasks stay until time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
