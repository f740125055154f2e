/*
 * Robolectric tests of HDMXPlayerMainActivity, the folder screen. Each builds the activity over
 * videos placed by TestDevice, drives it through row clicks, the folder options sheet, the toolbar
 * popup menu, search and confirmation dialogs, and checks folder rows, files on disk, started
 * intents and AppPreferences. The helpers wrap repeated steps and most idle the main looper 1100
 * ms, so posted and delayed work finishes before the next assertion. The SD card tests also answer
 * the document tree picker and check that an operation waiting for a grant runs only with the
 * grant it asked for.
 */
package com.velratra.player.hdplayer.playit;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerMainActivity;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPlayer;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerPrivateFolder;
import com.velratra.player.hdplayer.playit.activity.HDMXPlayerVideoList;
import com.velratra.player.hdplayer.playit.activity.PrivacyPolicyActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppPreferences;
import unnamed.PlaybackHistoryStore;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    HDMXPlayerMainActivity activity;
    AppPreferences prefs;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // The same preferences the activity reads and writes, so tests can seed and inspect them.
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    void start() {
        // setup() runs create, start and resume and makes the activity visible.
        activity = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        idle();
    }

    void idle() {
        // 1100 ms of simulated time runs every main-looper task posted or delayed within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    View rowView(int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_main);
        // The holder is null for a position not laid out; these tests only touch the first rows.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.rv_main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each entry is the row's name and count text joined by a space, e.g. "Movies 2
            // Videos", in on-screen order.
            rows.add(((TextView) row.findViewById(R.id.tv_row_main_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_row_main_count)).getText());
        }
        return rows;
    }

    /** Opens the folder options sheet of a row and taps one of its entries. */
    void sheet(int position, int entry) {
        click(rowView(position, R.id.img_row_more));
        // The sheet is found by the tag the activity shows it with.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        click(sheet.getView().findViewById(entry));
    }

    /** Opens the search, taps into its field and types. */
    void search(String text) {
        click(activity.findViewById(R.id.img_tbMain_OpenSearch));
        EditText field = activity.findViewById(R.id.et_tbMainSearch);
        // The field gets focus as a tap would give it, before its text is set.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        idle();
    }

    AlertDialog dialog() {
        // The latest dialog of any kind; the cast requires it to be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void ok() {
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void menu(int item) {
        click(activity.findViewById(R.id.img_toolbar_main));
        // The listener is called directly with the menu item instead of tapping a drawn entry.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    void renameTo(String name) {
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
    }

    Intent next() {
        // Null once every started activity has been read.
        return shadowOf(activity).getNextStartedActivity();
    }

    File ext(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), path);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void storageGate_requestsPermissionThenListsFoldersWhenGranted() {
        TestDevice.video("Movies", "a.mp4");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both storage permissions are denied before launch, so the activity must request them
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(List.of(perms), List.of(request.requestedPermissions));
        // No adapter is set until permission is granted.
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_main)).getAdapter());
        // With a rationale due, a denial shows the req_perm snackbar.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        activity.onRequestPermissionsResult(activity.permissionRequestCode, perms, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.req_perm), text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // Granting and replaying the result loads the folders without a restart.
        activity.onRequestPermissionsResult(activity.permissionRequestCode, perms, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        idle();
        assertEquals(List.of("Movies 1 Videos"), rows());
    }

    @Test
    public void folderList_groupsVideosByFolderWithCounts() {
        TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Movies", "b.mp4");
        TestDevice.video("Camera", "c.mp4");
        start();
        // Camera is listed before Movies, each with its video count.
        assertEquals(List.of("Camera 1 Videos", "Movies 2 Videos"), rows());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_main_noVideo).getVisibility());
    }

    @Test
    public void noVideo_showsNoVideoText() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_main_noVideo).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_main)).getAdapter());
    }

    @Test
    public void pullToRefresh_showsNewFolder() throws Exception {
        TestDevice.video("Movies", "a.mp4");
        start();
        TestDevice.video("Camera", "c.mp4");
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection fires
        // it as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.srl_main))).onRefresh();
        idle();
        assertEquals(List.of("Camera 1 Videos", "Movies 1 Videos"), rows());
    }

    @Test
    public void continueCard_showsLastPlayedVideoAndOpensPlayer() {
        File clip = TestDevice.video("Movies", "clip.mp4");
        prefs.setLastPlayedPath(clip.getPath());
        // Position and duration are stored as ready text, and the card shows them joined by a
        // slash.
        prefs.setLastPosition("00:01");
        prefs.setLastDuration("00:03");
        start();
        View card = activity.findViewById(R.id.rl_player);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("clip", text(card, R.id.tv_videoTitle_main));
        assertEquals("00:01/00:03", text(card, R.id.tv_duration_main));
        click(card);
        Intent intent = next();
        assertEquals(HDMXPlayerPlayer.class.getName(), intent.getComponent().getClassName());
        // The card starts the player with no extras at all.
        assertNull(intent.getExtras());
    }

    @Test
    public void continueCard_showsANameWithoutDotWhole() {
        File clip = TestDevice.video("Movies", "clip.mp4");
        // A last-played path with no dot in its name still shows the whole name.
        prefs.setLastPlayedPath(clip.getParent() + "/clip");
        start();
        assertEquals("clip", text(activity.findViewById(R.id.rl_player), R.id.tv_videoTitle_main));
    }

    @Test
    public void folderTap_opensVideoListOfFolder() {
        TestDevice.video("Movies", "a.mp4");
        start();
        click(rowView(0, R.id.cv_roe_main));
        Intent intent = next();
        assertEquals(HDMXPlayerVideoList.class.getName(), intent.getComponent().getClassName());
        // The video list gets its source in FROM and the folder name in mName.
        assertEquals("main_page", intent.getStringExtra("FROM"));
        assertEquals("Movies", intent.getStringExtra("mName"));
    }

    @Test
    public void sheetLock_hidesFolderVideosIntoLockedList() {
        File video = TestDevice.video("Movies", "a.mp4");
        start();
        sheet(0, R.id.tv_sheet_main_lock);
        ok();
        assertFalse(video.exists());
        // Locking renames the file in place with a leading dot, and the locked list records the
        // new path and name.
        assertTrue(ext("Movies/.a.mp4").exists());
        ArrayList<VideoItem> locked = prefs.getLockedVideos();
        assertEquals(ext("Movies/.a.mp4").getPath(), locked.get(0).getPath());
        assertEquals(".a.mp4", locked.get(0).getName());
    }

    @Test
    public void sheetRename_renamesFolder() {
        TestDevice.video("Movies", "a.mp4");
        start();
        sheet(0, R.id.tv_sheet_main_rename);
        renameTo("Films");
        ok();
        assertTrue(ext("Films/a.mp4").exists());
        // The row follows the new directory name.
        assertEquals(List.of("Films 1 Videos"), rows());
    }

    @Test
    public void rename_blankOrSameNameDoesNothing() {
        TestDevice.video("Movies", "a.mp4");
        start();
        // A blank name and one differing only by case both leave the folder untouched.
        for (String name : new String[]{"  ", "movies"}) {
            sheet(0, R.id.tv_sheet_main_rename);
            renameTo(name);
            ok();
        }
        assertTrue(ext("Movies/a.mp4").exists());
        assertEquals(List.of("Movies 1 Videos"), rows());
    }

    @Test
    public void sheetDelete_deletesFolderVideos() {
        TestDevice.video("Movies", "a.mp4");
        File c = TestDevice.video("Camera", "c.mp4");
        start();
        // Row 0 is Camera, listed before Movies, so only c.mp4 is deleted.
        sheet(0, R.id.tv_sheet_main_delete);
        ok();
        assertFalse(c.exists());
        assertEquals(List.of("Movies 1 Videos"), rows());
    }

    @Test
    public void sheetProperties_showsFolderDetails() {
        File video = TestDevice.video("Movies", "a.mp4");
        start();
        sheet(0, R.id.tv_sheet_main_properties);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Movies", text(dialog, R.id.tv_propDialog_valueName));
        assertEquals(video.getParent(), text(dialog, R.id.tv_propDialog_valueLocation));
        // The size shown is the folder's one video, formatted with Formatter.formatFileSize.
        assertEquals(Formatter.formatFileSize(activity, video.length()), text(dialog, R.id.tv_propDialog_valueSize));
    }

    @Test
    public void selectionMode_countsCheckedFolders() {
        TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Camera", "c.mp4");
        start();
        // A long press enters selection mode: the action toolbar shows and row menu buttons hide.
        rowView(0, R.id.cv_roe_main).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        assertEquals(View.GONE, rowView(0, R.id.img_row_more).getVisibility());
        click(rowView(0, R.id.ckb_row_main));
        click(rowView(1, R.id.ckb_row_main));
        TextView count = activity.findViewById(R.id.tv_tbMainSelected);
        // The text has two spaces between the count and the words.
        assertEquals("2  items selected", count.getText().toString());
        click(rowView(1, R.id.ckb_row_main));
        assertEquals("1  items selected", count.getText().toString());
        click(activity.findViewById(R.id.img_tbMainAction_Close));
        // Closing resets the count to zero_item and brings back the normal toolbar.
        assertEquals(activity.getString(R.string.zero_item), count.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain).getVisibility());
    }

    @Test
    public void lockSelected_hidesVideosOfCheckedFolders() {
        TestDevice.video("Movies", "a.mp4");
        TestDevice.video("Camera", "c.mp4");
        start();
        // This menu entry enters selection mode without a long press.
        menu(R.id.action_main_);
        click(rowView(0, R.id.ckb_row_main));
        click(rowView(1, R.id.ckb_row_main));
        click(activity.findViewById(R.id.img_tbMain_hideMultiple));
        ok();
        assertTrue(ext("Movies/.a.mp4").exists());
        assertTrue(ext("Camera/.c.mp4").exists());
        assertEquals(2, prefs.getLockedVideos().size());
    }

    @Test
    public void deleteSelected_deletesCheckedFolders() {
        File a = TestDevice.video("Movies", "a.mp4");
        File c = TestDevice.video("Camera", "c.mp4");
        start();
        menu(R.id.action_main_);
        // Row 1 is Movies, so a.mp4 goes and Camera stays.
        click(rowView(1, R.id.ckb_row_main));
        click(activity.findViewById(R.id.img_tbMain_actionDelete));
        ok();
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals(List.of("Camera 1 Videos"), rows());
    }

    @Test
    public void deleteWithNothingSelected_saysSoAndKeepsFiles() {
        File a = TestDevice.video("Movies", "a.mp4");
        start();
        menu(R.id.action_main_);
        click(activity.findViewById(R.id.img_tbMain_actionDelete));
        // The confirmation still opens with nothing checked; confirming only shows the toast.
        ok();
        assertEquals("No video selected, no video delete", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
    }

    @Test
    public void search_findsVideoByNameAndPlaysIt() {
        TestDevice.video("Movies", "a.mp4");
        File clip = TestDevice.video("Camera", "Clip.mp4");
        start();
        // cli matches Clip.mp4 regardless of case and does not match a.mp4.
        search("cli");
        RecyclerView results = activity.findViewById(R.id.rv_search_main);
        assertEquals(1, results.getAdapter().getItemCount());
        click(results.getChildAt(0));
        Intent intent = next();
        assertEquals(HDMXPlayerPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_search", intent.getStringExtra("FROM"));
        // A search result starts the player with the file's path under video_url_search.
        assertEquals(clip.getPath(), intent.getStringExtra("video_url_search"));
    }

    @Test
    public void search_noMatchShowsNoResults() {
        TestDevice.video("Movies", "a.mp4");
        start();
        search("zzz");
        RecyclerView results = activity.findViewById(R.id.rv_search_main);
        assertEquals(0, results.getAdapter().getItemCount());
        // The folder list stays hidden while search results are up, even when there are none.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_main).getVisibility());
    }

    @Test
    public void searchBackBeforeTyping_showsFoldersAgain() {
        TestDevice.video("Movies", "a.mp4");
        start();
        click(activity.findViewById(R.id.img_tbMain_OpenSearch));
        // Going back before typing restores the folder list unchanged.
        click(activity.findViewById(R.id.img_tbMainSearch_back));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_main).getVisibility());
        assertEquals(List.of("Movies 1 Videos"), rows());
    }

    @Test
    public void privateFolderButton_opensPrivateFolder() {
        start();
        click(activity.findViewById(R.id.img_tbMainPrivateFolder));
        assertEquals(HDMXPlayerPrivateFolder.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void toolbarMenu_ratesSharesMoreAppsAndPrivacy() {
        start();
        menu(R.id.rate);
        // Rate opens the store page for this package; share starts a chooser whose wrapped intent
        // carries that page's address in its text.
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
        menu(R.id.share);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
        menu(R.id.more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=" + unnamed.AppInfo.DEVELOPER_ID, next().getDataString());
        menu(R.id.privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void privacyWithoutNetwork_saysNoConnection() {
        start();
        // Null network info makes the privacy entry show a toast instead of starting an activity.
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void settings_writesPlayerPreferences() {
        start();
        menu(R.id.action_main_settings);
        // The settings fragment fills rl_container_main; its radio buttons are found by their
        // tags, which are the values stored.
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.rl_container_main).getView();
        click(settings.findViewWithTag("start"));
        click(settings.findViewWithTag("landscape"));
        click(settings.findViewById(R.id.cb_settings_keep_open));
        assertEquals("start", prefs.getResumeMode());
        assertEquals("landscape", prefs.getOrientationSetting());
        // One click on the unchecked box turns keep-open on.
        assertTrue(prefs.shouldKeepOpen());
    }

    @Test
    public void sdCard_lockRenameDeleteThroughTheGrantedTree() {
        // TestDevice.sdCard gives a removable volume root, and the folders are created on it.
        File sd = TestDevice.sdCard();
        TestDevice.copy(new File(sd, "Camera"), "b.mp4");
        TestDevice.copy(new File(sd, "Clips"), "c.mp4");
        File a = TestDevice.copy(new File(sd, "Movies"), "a.mp4");
        start();
        // Rows are found by folder name, since their order is the activity's.
        sheet(activity.folderNames.indexOf("Movies"), R.id.tv_sheet_main_lock);
        ok();
        // Confirming a change on the card first shows a hint; its yes button opens the document
        // tree picker.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The grant covers the whole volume, document id "<volume name>:", the form
        // SdCardChecker.isSdCardUri accepts.
        Uri tree = DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, sd.getName() + ":");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        // The waiting lock runs once the grant arrives.
        assertTrue(new File(sd, "Movies/.a.mp4").exists());
        assertFalse(a.exists());
        assertEquals(new File(sd, "Movies/.a.mp4").getPath(), prefs.getLockedVideos().get(0).getPath());

        // The rename and delete that follow run with no further hint or picker.
        sheet(activity.folderNames.indexOf("Camera"), R.id.tv_sheet_main_rename);
        renameTo("Films");
        ok();
        assertTrue(new File(sd, "Films/b.mp4").exists());

        sheet(activity.folderNames.indexOf("Clips"), R.id.tv_sheet_main_delete);
        ok();
        assertFalse(new File(sd, "Clips").exists());
        assertEquals("1 Video Is Deleted", ShadowToast.getTextOfLatestToast());
        // Movies drops out because its only video is now hidden, and Clips no longer exists.
        assertEquals(List.of("Films 1 Videos"), rows());
    }

    @Test
    public void sdCard_operationLeftAtTheHintOrPickerDoesNotRunAtALaterGrant() {
        File sd = TestDevice.sdCard();
        File a = TestDevice.copy(new File(sd, "Camera"), "a.mp4");
        TestDevice.copy(new File(sd, "Movies"), "b.mp4");
        Uri tree = DocumentsContract.buildTreeDocumentUri(TestDevice.DOCUMENTS, sd.getName() + ":");
        start();
        sheet(activity.folderNames.indexOf("Camera"), R.id.tv_sheet_main_delete);
        ok();
        // The delete is left at its hint by pressing back and at the next dialog by cancel, so it
        // never reaches a grant.
        TestDevice.pressBackOnDialog();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_cancel));
        sheet(activity.folderNames.indexOf("Movies"), R.id.tv_sheet_main_rename);
        renameTo("Films");
        ok();
        // This grant answers the rename only.
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        idle();
        assertTrue(new File(sd, "Films/b.mp4").exists());
        // Releasing the kept grant makes the next card operation ask again.
        activity.getContentResolver().releasePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sheet(activity.folderNames.indexOf("Camera"), R.id.tv_sheet_main_lock);
        ok();
        // A cancelled picker drops the waiting lock.
        TestDevice.answerPicker(activity, sd, Activity.RESULT_CANCELED);
        idle();
        sheet(activity.folderNames.indexOf("Films"), R.id.tv_sheet_main_rename);
        renameTo("Clips");
        ok();
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        idle();
        // Neither the abandoned delete nor the cancelled lock ran at the later grant, so a.mp4 is
        // still in place.
        assertTrue(a.exists());
        assertTrue(new File(sd, "Clips/b.mp4").exists());
    }

    @Test
    public void sdCard_selectedFoldersWaitForOneGrant() {
        File sd = TestDevice.sdCard();
        TestDevice.copy(new File(sd, "Camera"), "a.mp4");
        TestDevice.copy(new File(sd, "Movies"), "b.mp4");
        start();
        menu(R.id.action_main_);
        click(rowView(0, R.id.ckb_row_main));
        click(rowView(1, R.id.ckb_row_main));
        click(activity.findViewById(R.id.img_tbMain_actionDelete));
        ok();
        // Only two dialogs in all: one grant request serves both checked folders.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        TestDevice.answerPicker(activity, sd, Activity.RESULT_OK);
        idle();
        // One picker answer deletes both folders and closes the last dialog.
        assertFalse(new File(sd, "Camera").exists() || new File(sd, "Movies").exists());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void historySync_keepsHistoryAndFinishesSetup() {
        File a = TestDevice.video("Movies", "a.mp4");
        PlaybackHistoryStore history = new PlaybackHistoryStore(RuntimeEnvironment.getApplication());
        // One entry for an existing file and one for a path with no file behind it.
        history.saveItem(a.getPath(), 1000, 30);
        history.saveItem(ext("Gone/x.mp4").getPath(), 2000, 60);
        start();
        ArrayList<VideoItem> items = history.getHistory();
        assertEquals(2, items.size());
        // The missing file's entry keeps its place and position.
        assertEquals(ext("Gone/x.mp4").getPath(), items.get(1).getPath());
        assertEquals(2000, items.get(1).getPosition());
        click(activity.findViewById(R.id.img_tbMain_OpenSearch));
        // The search toolbar still opens, so the screen finished setting up after the history
        // pass.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMainSearch).getVisibility());
    }
}
