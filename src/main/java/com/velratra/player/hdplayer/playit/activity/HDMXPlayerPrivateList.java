/*
 * Shows the videos stored in the private list of AppPreferences as a list or a three-column grid
 * with separator rows, and lets the user play, inspect, delete or unlock them; unlocking renames a
 * file to its name without the first character. onCreate builds state in order: views, fields, SD
 * card volume name, stored private list, videoList merged with playback progress, then the
 * adapter. Delete tries a plain File delete first and unlock chooses its route by volume; both can
 * use a document tree grant on the SD card. With no fitting grant, static flags mark the waiting
 * action, a hint opens the tree picker, and onActivityResult resumes that action on
 * selectedVideos.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.classes.HDMXPlayerFloatingService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;
import unnamed.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.InterstitialManager;
import unnamed.ItemClickListener;
import unnamed.PlaybackHistoryStore;
import androidx.appcompat.widget.PopupMenu;
import unnamed.SdCardChecker;
import unnamed.ToastHelper;
import androidx.documentfile.provider.DocumentFile;
import unnamed.VideoAdapter;
import unnamed.VideoItem;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.VideoOptionsSheet;

/**
 * Serves as the popup menu listener, the adapter's click listener and the options sheet listener,
 * so all three kinds of user action arrive at methods of this activity.
 */
public class HDMXPlayerPrivateList extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, ItemClickListener, VideoOptionsSheet.Listener {
    /**
     * Increased by one for each type 3 row that addListSeparators or addGridSeparators inserts;
     * this class never lowers or resets it.
     */
    public static int sectionCount = 0;
    /**
     * Set when a delete has succeeded. deleteVideos and handlePendingUri read it to decide whether
     * to persist the list and refresh the adapter.
     */
    public static boolean videoListChanged = false;
    /**
     * Last value computed by getStorageName. When canonicalizing a path fails, that method returns
     * this leftover value, which is null before the first success.
     */
    String storageName;
    /**
     * Target of the most recent unlock rename, set by renameToVisible and unlockFile even when the
     * rename then fails; unlockFiles reads it to scan the new file.
     */
    File renamedFile;

    private LinearLayoutManager linearLayoutManager;
    private InterstitialManager adHelper;
    public static boolean gridAdsPending = false;
    public static boolean listAdPending = false;
    /**
     * Path handed to deleteWithUri by deleteOnSdCard.
     */
    String pendingPath;
    /**
     * Parent directory of the first item of the last batch passed to routeUnlock, as text.
     */
    String pendingParentPath;
    /**
     * Set before showing the SD card hint so that onActivityResult resumes the tree deletion of
     * selectedVideos.
     */
    public static boolean awaitingDeleteUri = false;
    /**
     * Set by requestUnlockPermission when no tree grant exists. handlePendingUri, the hint's
     * Cancel button and a failed picker result clear it.
     */
    public static boolean awaitingUnlockUri = false;
    /**
     * Marks a single-item unlock from the options sheet. unlockAt uses it to add only the clicked
     * row to the selection instead of splitting the whole selection by volume.
     */
    public static boolean unlockRequested = false;
    private AppPreferences privateDb;
    private ToastHelper fileHelper;
    private SdCardChecker sdCardHelper;
    private PlaybackHistoryStore historyStore;
    /**
     * 0 selects list mode and 1 grid mode in setupRecyclerView. Loaded from preferences once; the
     * view toggle writes the preference but leaves this field as it is.
     */
    private int viewMode;

    private ArrayList<String> knownNames;
    private ArrayList<String> existingNames;
    /**
     * Rows bound to the adapter: videos of type 1 or, in grid mode, 4, plus separator rows of
     * types 2 and 3, so its positions differ from those of allVideos and privateVideos.
     */
    private ArrayList<VideoItem> videoList;
    /**
     * Video rows as loaded, before separators were inserted; findAllVideosIndex maps adapter
     * positions into this list for the player.
     */
    private ArrayList<VideoItem> allVideos;
    /**
     * Scratch lists refilled by splitAndUnlock on each call.
     */
    private ArrayList<VideoItem> sdCardVideos;
    private ArrayList<VideoItem> otherVideos;
    /**
     * Files renamed by the last unlockFiles call; refreshAdapterLater receives this same list
     * object.
     */
    private ArrayList<VideoItem> unlockedVideos;
    /**
     * Persisted private list. Items are matched to rows by path, and removeFromPrivateList edits
     * it before each setLockedVideos.
     */
    private ArrayList<VideoItem> privateVideos;
    /**
     * Checked rows. Delete and unlock pass indexes into this list to removeFromPrivateList and
     * deleteWithUri, and it survives exitActionMode while the SD card hint is showing.
     */
    public ArrayList<VideoItem> selectedVideos;
    /**
     * Rows whose files were deleted during the current delete, handed to adapter.removeItems.
     */
    private ArrayList<VideoItem> deletedVideos;
    private Toolbar toolbar;
    private TextView selectedCountText;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView viewToggleButton;
    private ImageView backButton;
    private RelativeLayout toolbarBar;
    private ImageView actionCloseButton;
    private ImageView hideMultipleButton;
    private ImageView actionDeleteButton;
    private ImageView actionMoreButton;
    private RelativeLayout actionModeBar;
    /**
     * Set by enterActionMode and cleared by exitActionMode, each followed by a full adapter
     * refresh.
     */
    public boolean actionModeActive = false;
    /**
     * Moves by one per checkbox toggle and returns to 0 only in exitActionMode.
     */
    private int selectedCount = 0;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Volume name taken from the first external storage path: "/storage/1A2B-3C4D" splits on "/"
     * into "", "storage" and "1A2B-3C4D", and index 2 is kept. It stays null when storage is not
     * ready, and then no path compares equal to it.
     */
    private String sdCardRoot;
    private AlertDialog unlockDialog;
    /**
     * Kept in a field so its own buttons can dismiss it, and so exitActionMode and deleteOnSdCard
     * can ask whether it is showing.
     */
    private AlertDialog sdCardDialog;

    /**
     * Walks the running services reported by ActivityManager and stops at the first whose class
     * name equals the floating service class. A SecurityException shows a toast and the method
     * returns false.
     */
    public boolean isFloatingServiceRunning(Context context) {
        boolean found = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : services) {
                try {
                    if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                        found = true;
                        break;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    ToastHelper.showError(getApplicationContext(), "Some Error Occurs");
                    break;
                }
            }
        } catch (SecurityException exception) {
            exception.printStackTrace();
            ToastHelper.showError(getApplicationContext(), "Some Error Occurs");
        }
        return found;
    }

    /**
     * Compares only the first persisted grant with the SD card URI stored by persistSdCardUri. An
     * empty list throws on get(0), so deleteOnSdCard checks the size first and relies on
     * short-circuit evaluation.
     */
    public boolean isPrivateFolderPermission(List<UriPermission> uriPermissionList) {
        return uriPermissionList.get(0).getUri().toString().equals(privateDb.getSdCardUri());
    }

    /**
     * Either button leaves action mode. OK unlocks starting from position, and cancel dismisses
     * the dialog and drops a pending single-item unlock.
     */
    private void showUnlockDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unLock);
        builder.setMessage(R.string.unlock_des);
        // Not cancelable, so the dialog closes only through one of its buttons, and both of them
        // leave action mode.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // unlockAt runs before exitActionMode because exitActionMode clears selectedVideos
                // unless the SD card hint is showing; when the unlock opens that hint, the
                // selection survives for onActivityResult.
                HDMXPlayerPrivateList.this.unlockAt(position);
                HDMXPlayerPrivateList.this.exitActionMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dropping the flag makes a later unlock from the action bar take the split path
                // in unlockAt.
                HDMXPlayerPrivateList.unlockRequested = false;
                HDMXPlayerPrivateList.this.unlockDialog.dismiss();
                HDMXPlayerPrivateList.this.exitActionMode();
            }
        });
        this.unlockDialog = builder.create();
        this.unlockDialog.show();
    }

    /**
     * Builds the adapter and layout manager for viewMode. With an empty or null videoList no
     * adapter is created and adapter stays null, which the view toggle checks for.
     */
    private void setupRecyclerView() {
        int viewMode = this.viewMode;
        if (viewMode == 1) {
            // Separators go in first; setSelectableTypes then turns only type 1 rows into type 4,
            // so separator rows keep types 2 and 3.
            addGridSeparators();
            setSelectableTypes();
            if (videoList != null && !videoList.isEmpty()) {
                // The third argument is false for the grid and true for the list.
                this.adapter = new VideoAdapter(this.videoList, this, false);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                // Separator rows (types 2 and 3) take the full width of the grid
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                    @Override
                    public int getSpanSize(int position) {
                        int viewType = HDMXPlayerPrivateList.this.adapter.getItemViewType(position);
                        // In the three-column grid a video takes one column and a separator all
                        // three; for example a row of type 3 returns 3.
                        return viewType != 2 && viewType != 3 ? 1 : 3;
                    }
                });
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                // The view cache holds as many rows as the list, separators included.
                recyclerView.setItemViewCacheSize(videoList.size());
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
            }
        } else if (viewMode == 0 && this.videoList != null && !videoList.isEmpty()) {
            addListSeparators();
            this.adapter = new VideoAdapter(videoList, this, true);
            this.linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setItemViewCacheSize(videoList.size());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener(this);
        }
    }

    /**
     * view must be the row's CheckBox. The same row object is added to or removed from
     * selectedVideos and the count moves by one, so checking three rows and unchecking one shows 2
     * items.
     */
    public void onItemCheckChanged(View view, int position) {
        if (((CheckBox) view).isChecked()) {
            selectedVideos.add(this.videoList.get(position));
            updateSelectedCount(++this.selectedCount);
        } else {
            selectedVideos.remove(this.videoList.get(position));
            updateSelectedCount(--this.selectedCount);
        }
    }

    /**
     * Removes every type 2 and type 3 row from the stored private list. The index advances only
     * past a kept row, because remove shifts the rest down: in types 1, 2, 3, 1 the 2 and then the
     * 3 are both removed at index 1, leaving 1, 1. Any failure shows the error toast.
     */
    private void removeSeparatorsFromPrivate() {
        try {
            if (this.privateVideos != null && privateVideos.size() >= 1) {
                int i = 0;
                while (i < privateVideos.size()) {
                    if (this.privateVideos.get(i).getViewType() == 2) {
                        this.privateVideos.remove(i);
                    } else if (this.privateVideos.get(i).getViewType() == 3) {
                        this.privateVideos.remove(i);
                    } else {
                        ++i;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Same pass as removeSeparatorsFromPrivate over videoList, but lists with fewer than two rows
     * are left as they are.
     */
    private void removeSeparators() {
        try {
            if (this.videoList != null && videoList.size() > 1) {
                int i = 0;
                while (i < videoList.size()) {
                    if (this.videoList.get(i).getViewType() == 2) {
                        this.videoList.remove(i);
                    } else if (this.videoList.get(i).getViewType() == 3) {
                        this.videoList.remove(i);
                    } else {
                        ++i;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, "some error remove", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the picked tree URI as text, then takes a persistable read and write grant so
     * getPersistedUriPermissions returns it later. A missing URI or a refused grant ends in the
     * error toast; the string may already be stored at that point.
     */
    @SuppressLint(value = {"WrongConstant"})
    private void persistSdCardUri(Intent intent) {
        try {
            Uri uri = intent.getData();
            privateDb.setSdCardUri(uri.toString());
            this.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    private void requestSdCardAccess() {
        // Opens the system document tree picker. Request code 99 is the one onActivityResult
        // answers.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        this.startActivityForResult(intent, 99);
    }

    /**
     * Refuses with a toast when videoList has no rows; otherwise swaps the normal bar for the
     * action bar and rebinds all rows.
     */
    private void enterActionMode() {
        if (this.videoList.isEmpty()) {
            ToastHelper.showError(this, "No Folder available");
            return;
        }
        this.actionModeActive = true;
        toolbarBar.setVisibility(View.GONE);
        actionModeBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * single true deletes only the item at position and replaces the selection with it. single false
     * deletes the current selection, and position is passed on but not used.
     */
    private void showDeleteDialog(final boolean single, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        // Delete passes both arguments unchanged to deleteVideos, which ends action mode itself.
        // Leaving the dialog with the back key runs neither button, so action mode and the
        // selection stay.
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HDMXPlayerPrivateList.this.deleteVideos(single, position);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HDMXPlayerPrivateList.this.exitActionMode();
            }
        });
        builder.create().show();
    }


    public void showError() {
        ToastHelper.showError(this, "Some error occurs ");
    }

    /**
     * Shows the popup menu for whichever toolbar view was tapped, with this activity as its item
     * listener.
     */
    private void showPopupMenu(View view) {
        try {
            PopupMenu popupMenuWrapper = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), view);
            // Forces the popup to show the menu icons via reflection
            try {
                // The field is found by name among the declared fields, and the method by name on
                // the runtime class of its value. Any lookup failure is only logged, and the menu
                // still opens without icons.
                Field[] fieldArray = popupMenuWrapper.getClass().getDeclaredFields();
                int count = fieldArray.length;
                for (int i = 0; i < count; ++i) {
                    Field field = fieldArray[i];
                    if (!"mPopup".equals(field.getName())) continue;
                    field.setAccessible(true);
                    Object popup = field.get(popupMenuWrapper);
                    Class<?> clazz = Class.forName(popup.getClass().getName());
                    Method method = clazz.getMethod("setForceShowIcon", Boolean.TYPE);
                    method.invoke(popup, Boolean.TRUE);
                    break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            popupMenuWrapper.setOnMenuItemClickListener(this);
            MenuInflater menuInflater = popupMenuWrapper.getMenuInflater();
            // The menu comes from the id of the view that opened it: the toolbar more icon gets
            // the list menu and the action-bar more icon the action menu with its first two items
            // hidden. Any other view opens an empty menu.
            if (view.getId() == R.id.img_toolbarList_more) {
                menuInflater.inflate(R.menu.hdmxplayermenu_list, popupMenuWrapper.getMenu());
            } else if (view.getId() == R.id.img_tbVideoList_actionMore) {
                menuInflater.inflate(R.menu.hdmxplayermenu_action, popupMenuWrapper.getMenu());
                popupMenuWrapper.getMenu().getItem(0).setVisible(false);
                popupMenuWrapper.getMenu().getItem(1).setVisible(false);
            }
            popupMenuWrapper.show();
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Yes opens the SD card tree picker. Cancel dismisses the dialog and drops the awaiting flags
     * and the selection kept for them.
     */
    private void showSdCardHintDialog() {
        try {
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView textView = (TextView) view.findViewById(R.id.tv_sdcard_hint_yes);
            TextView textView2 = (TextView) view.findViewById(R.id.tv_sdcard_hint_cancel);
            builder.setView(view);
            builder.setCancelable(false);
            // Yes starts the picker before dismissing the hint. The waiting flags stay set, so the
            // picker result resumes the waiting delete or unlock.
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HDMXPlayerPrivateList.this.requestSdCardAccess();
                    HDMXPlayerPrivateList.this.sdCardDialog.dismiss();
                }
            });
            textView2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HDMXPlayerPrivateList.this.sdCardDialog.dismiss();
                    // One chained assignment clears both waiting flags.
                    HDMXPlayerPrivateList.awaitingDeleteUri = HDMXPlayerPrivateList.awaitingUnlockUri = false;
                    HDMXPlayerPrivateList.this.selectedVideos.clear();
                    Toast.makeText(HDMXPlayerPrivateList.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            });
            // Stored before show so the listeners above, exitActionMode and deleteOnSdCard all
            // reach this instance.
            this.sdCardDialog = builder.create();
            this.sdCardDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Renames one document from the tree walk and, on success, drops its row, its private entry
     * and the persisted copy, then attaches a fresh adapter built with the list flag true. A
     * failed rename changes nothing; exceptions show the error toast.
     */
    private void unlockFile(File file, DocumentFile treeDocument, String path, int position, ArrayList<VideoItem> arrayList) {
        try {
            // Drops the first character of the name, so ".clip.mp4" becomes "clip.mp4" in the same
            // directory; only the name and path of this File are used, for renameTo and the media
            // scan.
            renamedFile = new File(file.getParent(), "" + file.getName().substring(1));
            if (treeDocument.renameTo(renamedFile.getName())) {
                fileHelper.scanFile(renamedFile.getAbsolutePath(), this);
                videoList.remove(arrayList.get(position));
                // removeFromPrivateList takes an index into selectedVideos, so the item is looked
                // up there by indexOf.
                removeFromPrivateList(selectedVideos.indexOf(arrayList.get(position)));
                privateDb.setLockedVideos(privateVideos);
                adapter = new VideoAdapter(
                        videoList, this, true
                 );
                recyclerView.setItemViewCacheSize(videoList.size());
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
                adapter.notifyDataSetChanged();
                ToastHelper.showSnackbar(this, recyclerView, "Video is unlock");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Uses the first persisted tree grant without checking it against the stored SD card URI. With
     * no grants it asks for one and sets awaitingUnlockUri, so the unlock resumes in
     * onActivityResult.
     */
    private void requestUnlockPermission(ArrayList<VideoItem> arrayList) {
        try {
            List<UriPermission> uriPermissionList = this.getContentResolver().getPersistedUriPermissions();
            if (uriPermissionList.size() > 0) {
                this.unlockAllWithUri(arrayList, uriPermissionList.get(0).getUri());
            } else {
                awaitingUnlockUri = true;
                showSdCardHintDialog();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Null or empty does nothing. Only the storage volume of the first item decides whether the
     * whole batch goes the SD card route or the plain File route.
     */
    private void routeUnlock(ArrayList<VideoItem> arrayList) {
        if (arrayList == null) return;
        if (arrayList.isEmpty()) {
            return;
        }
        // String.valueOf turns a missing parent into the text null instead of throwing.
        pendingParentPath = String.valueOf(new File(arrayList.get(0).getPath()).getParentFile());
        // The volume is the third piece of the canonical parent path, compared case-insensitively
        // with sdCardRoot.
        if (this.getStorageName(arrayList.get(0).getPath()).equalsIgnoreCase(sdCardRoot)) {
            requestUnlockPermission(arrayList);
        } else {
            unlockFiles(arrayList);
        }
    }

    /**
     * Splits the selection by volume and unlocks each part by its own route. Non-SD files are
     * renamed first with plain File calls; SD card files then go through the first stored grant or
     * the picker. If the picker is needed, the resumed unlock in handlePendingUri works on
     * selectedVideos, not on this buffer.
     */
    private void splitAndUnlock(ArrayList<VideoItem> arrayList) {
        sdCardVideos.clear();
        otherVideos.clear();
        for (int i = 0; i < arrayList.size(); ++i) {
            if (getStorageName(arrayList.get(i).getPath()).equalsIgnoreCase(sdCardRoot)) {
                sdCardVideos.add(arrayList.get(i));
                continue;
            }
            otherVideos.add(arrayList.get(i));
        }
        if (otherVideos != null && !otherVideos.isEmpty()) {
            unlockFiles(otherVideos);
        }
        if (sdCardVideos != null && !sdCardVideos.isEmpty()) {
            requestUnlockPermission(sdCardVideos);
        }
    }

    /**
     * For each item, walks the granted tree from its root down to the file and unlocks the
     * document found. The walk starts from a new root document per item because findFile replaces
     * treeDocument on the way down. If a step finds nothing, treeDocument stays null and that item
     * is skipped.
     */
    private void unlockAllWithUri(ArrayList<VideoItem> arrayList, Uri uri) {
        try {
            int position = 0;
            while (position < arrayList.size()) {
                DocumentFile treeDocument = DocumentFile.fromTreeUri(this, uri);
                File file = new File(arrayList.get(position).getPath());
                // A duration that does not parse as an int throws NumberFormatException, and the
                // catch below ends the loop, so items after it stay locked.
                Integer.parseInt(String.valueOf(arrayList.get(position).getDuration()));
                // Path pieces from index 3 on are looked up below the tree root:
                // "/storage/1A2B-3C4D/Movies/.a.mp4" splits into "", "storage", "1A2B-3C4D",
                // "Movies" and ".a.mp4", so the walk visits Movies and then .a.mp4. This expects
                // the grant to be the root of the volume.
                String[] segments = file.getPath().split("\\/");
                int segment = 3;
                while (segment < segments.length) {
                    if (treeDocument != null) {
                        treeDocument = treeDocument.findFile(segments[segment]);
                    }
                    ++segment;
                }
                if (treeDocument != null) {
                    // position and arrayList go along so unlockFile can look the same item up
                    // again.
                    unlockFile(new File(arrayList.get(position).getPath()), treeDocument, arrayList.get(position).getPath(), position, arrayList);
                }
                ++position;
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
            showError();
        }
    }

    /**
     * Same target name as unlockFile, renamed with a plain File call. The result is false when
     * File.renameTo fails, for example where only a tree grant allows writing; renamedFile is set
     * either way.
     */
    private boolean renameToVisible(File file) {
        this.renamedFile = new File(file.getParent(), "" + file.getName().substring(1));
        return file.renameTo(this.renamedFile);
    }

    /**
     * Zero uses the string resource; other counts are formatted by MessageFormat, so 3 shows "3
     * items selected" with two spaces and large counts get the locale's digit grouping.
     */
    public void updateSelectedCount(int count) {
        if (count == 0) {
            this.selectedCountText.setText(R.string.zero_item);
        } else {
            this.selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
        }
    }

    /**
     * position is an index into selectedVideos, not into privateVideos. Private entries whose path
     * matches that item's path, ignoring case, are removed. An index of -1 or one past the end
     * throws inside the try and shows the error toast.
     */
    private void removeFromPrivateList(int position) {
        try {
            int i = 0;
            while (i < privateVideos.size()) {
                if (this.privateVideos.get(i).getPath().equalsIgnoreCase(this.selectedVideos.get(position).getPath())) {
                    this.privateVideos.remove(i);
                }
                ++i;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Waits one second on the looper of the calling thread, here the main thread, then removes the
     * rows in arrayList through the adapter. The list object itself is kept, so the removal sees
     * its contents at run time; unlockFiles posts once per unlocked file with the same list.
     */
    public void refreshAdapterLater(final ArrayList<VideoItem> arrayList) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                VideoAdapter videoAdapter = HDMXPlayerPrivateList.this.adapter;
                Log.d("zzz", "run: " + arrayList);
                videoAdapter.removeItems(arrayList);
            }
        }, 1000);
    }

    /**
     * Called by the options sheet with the clicked position. Unknown actions do nothing.
     */
    @Override
    public void onMenuAction(String action, int position) {
        // The action strings come from the options sheet opened in onItemClick, and position is a
        // videoList position.
        switch (action) {
            case "unlock_private":
                // The flag tells unlockAt to unlock only this row rather than the selection.
                unlockRequested = true;
                showUnlockDialog(position);
                break;
            case "delete_private":
                showDeleteDialog(true, position);
                break;
            case "properties_private":
                showPropertiesDialog(position);
                break;
            default:
                break;
        }
    }

    /**
     * Reads name, location, date and size from the file itself at display time. A file that no
     * longer exists gives File's defaults, lastModified 0 and length 0.
     */
    private void showPropertiesDialog(int position) {
        File file = new File(videoList.get(position).getPath());
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        ((TextView) view.findViewById(R.id.tv_propDialog_file_type)).setText(R.string.file_type_prop);
        ((TextView) view.findViewById(R.id.tv_propDialog_title)).setText(file.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueName)).setText(file.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueLocation)).setText(file.getAbsolutePath());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueDate)).setText(DateFormat.getDateInstance().format(new Date(file.lastModified())));
        ((TextView) view.findViewById(R.id.tv_propDialog_valueSize)).setText(Formatter.formatFileSize(this, file.length()));
        // OK has no listener; it only closes the dialog.
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Turns grid rows (type 4) back into list rows (type 1); separators are left alone.
     */
    public void clearSelectableTypes() {
        int i = 0;
        while (i < videoList.size()) {
            if (this.videoList.get(i).getViewType() == 4) {
                this.videoList.get(i).setViewType(1);
            }
            ++i;
        }
    }

    /**
     * Grid counterpart of clearSelectableTypes, called after the grid separators are in place.
     */
    public void setSelectableTypes() {
        int i = 0;
        while (i < videoList.size()) {
            if (this.videoList.get(i).getViewType() == 1) {
                this.videoList.get(i).setViewType(4);
            }
            ++i;
        }
    }



    /**
     * Row taps play the video and the more icon opens the options sheet; other views do nothing.
     * Failures show the error toast.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (view.getId() == R.id.cv_row_videoList) {
                // A running floating player is stopped before the full player starts.
                if (isFloatingServiceRunning(this)) {
                    Intent intent = new Intent(this, HDMXPlayerFloatingService.class);
                    this.stopService(intent);
                }
                exitActionMode();
                Intent intent = new Intent(this, HDMXPlayerPlayer.class);
                // The whole videoList goes in as a Serializable extra, separator rows included, so
                // VideoItem must be serializable at runtime.
                intent.putExtra("video_list_private", videoList);
                // The adapter position counts separators, so it is mapped by path into allVideos:
                // in list mode with a separator at 1, the row at position 2 is the second video
                // and gives index 1.
                intent.putExtra("video_position_private", this.findAllVideosIndex(position));
                intent.putExtra("FROM", "private_list");
                this.startActivity(intent);
                // The interstitial is requested after the player activity has been started.
                if (adHelper != null) {
                    adHelper.showAd();
                }
            } else if (view.getId() == R.id.img_row_more_videoList) {
                // The sheet receives the row's name and position and calls onMenuAction back with
                // that position.
                Bundle bundle = new Bundle();
                VideoOptionsSheet videoOptionsSheet = new VideoOptionsSheet();
                bundle.putString("FROM", "private");
                bundle.putString("name", videoList.get(position).getName());
                bundle.putInt("click_position", position);
                videoOptionsSheet.setArguments(bundle);
                videoOptionsSheet.show(this.getSupportFragmentManager(), "bottom_view_video_list");
            } else {
                view.getId();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Appends the loaded rows, which are the same objects videoList holds; allVideos was created
     * in findViews.
     */
    private void addToAllVideos(ArrayList<VideoItem> arrayList) {
        try {
            allVideos.addAll(arrayList);
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    // Inserts a type 2 row at position 1 and a type 3 row after every five entries
    private void addListSeparators() {
        // Old separators are removed first, so switching modes repeatedly does not stack them.
        removeSeparators();
        if (videoList != null && videoList.size() > 1) {
            int n = 0;
            for (int i = 0; i < videoList.size(); ++i) {
                VideoItem videoItem;
                // At i == 1 the new separator becomes the element at i, so n counts it like a
                // video. With twelve videos the rows end up as v0, S2, v1, v2, S3, v3, v4, v5, v6,
                // S3, v7, v8, v9, v10, S3, v11: type 3 rows sit at indexes 4, 9 and 14.
                if (i == 1) {
                    videoItem = new VideoItem();
                    videoItem.setViewType(2);
                    this.videoList.add(1, videoItem);
                }
                ++n;
                if (n != 5) continue;
                ++HDMXPlayerPrivateList.sectionCount;
                videoItem = new VideoItem();
                videoItem.setViewType(3);
                videoList.add(i, videoItem);
                n = 0;
            }
        }
    }

    // Inserts a type 2 row at position 3 and type 3 rows after 11, then every 10 entries
    private void addGridSeparators() {
        // Old separators are removed first here too.
        removeSeparators();
        if (videoList != null && videoList.size() > 1) {
            int n = 0;
            int stage = 1;
            for (int i = 0; i < videoList.size(); ++i) {
                VideoItem videoItem;
                // Traced for a long list, the type 2 row lands at index 3 after one grid line of
                // three videos, and type 3 rows land at indexes 10, 20 and 30. Between them sit
                // six and then nine videos, two and three full lines of the three-column grid, so
                // each separator starts a new line.
                if (i == 3) {
                    videoItem = new VideoItem();
                    videoItem.setViewType(2);
                    videoList.add(3, videoItem);
                }
                ++n;
                if (stage == 1) {
                    if (n != 11) continue;
                    ++HDMXPlayerPrivateList.sectionCount;
                    videoItem = new VideoItem();
                    videoItem.setViewType(3);
                    videoList.add(i, videoItem);
                    stage = 2;
                    n = 0;
                    continue;
                }
                if (n != 10) continue;
                ++HDMXPlayerPrivateList.sectionCount;
                videoItem = new VideoItem();
                videoItem.setViewType(3);
                this.videoList.add(i, videoItem);
                n = 0;
            }
        }
    }

    /**
     * Wires the toolbar and action bar buttons; any failure while wiring shows the error toast.
     */
    private void setupClickListeners() {
        try {
            this.viewToggleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        if (HDMXPlayerPrivateList.this.adapter != null) {
                            // A true result from toggleListMode is handled as the switch to list
                            // mode and false as the switch to grid. Each branch rebuilds
                            // separators, adjusts row types, stores the mode in preferences and
                            // swaps the icon and layout manager, and the shared refresh follows.
                            if (HDMXPlayerPrivateList.this.adapter.toggleListMode()) {
                                HDMXPlayerPrivateList.this.addListSeparators();
                                HDMXPlayerPrivateList.this.clearSelectableTypes();
                                HDMXPlayerPrivateList.this.privateDb.setViewMode(0);
                                HDMXPlayerPrivateList.this.viewToggleButton.setImageResource(R.drawable.ic_view_list);
                                linearLayoutManager = new LinearLayoutManager(HDMXPlayerPrivateList.this);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                            } else {
                                HDMXPlayerPrivateList.this.addGridSeparators();
                                HDMXPlayerPrivateList.this.setSelectableTypes();
                                HDMXPlayerPrivateList.this.privateDb.setViewMode(1);
                                HDMXPlayerPrivateList.this.viewToggleButton.setImageResource(R.drawable.ic_view_grid);
                                // Same span rule as in setupRecyclerView: separators span all
                                // three columns.
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerPrivateList.this, 3);
                                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                                    @Override
                                    public int getSpanSize(int position) {
                                        int viewType = HDMXPlayerPrivateList.this.adapter.getItemViewType(position);
                                        return viewType != 2 && viewType != 3 ? 1 : 3;
                                    }
                                });
                                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                                recyclerView.setLayoutManager(gridLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            this.backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HDMXPlayerPrivateList.this.onBackPressed();
                }
            });
            this.actionMoreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HDMXPlayerPrivateList.this.showPopupMenu(view);
                }
            });
            this.actionDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Deletes the selection; position 0 is ignored when single is false.
                    HDMXPlayerPrivateList.this.showDeleteDialog(false, 0);
                }
            });
            this.actionCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HDMXPlayerPrivateList.this.exitActionMode();
                }
            });
            this.hideMultipleButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Goes to the unlock dialog with position 0. With unlockRequested false,
                    // unlockAt ignores the position and splits the selection by volume.
                    HDMXPlayerPrivateList.this.showUnlockDialog(0);
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * Resets the count, the selection and the bars. While the SD card hint is shown the selection
     * is kept for the delete or unlock that resumes in onActivityResult.
     */
    private void exitActionMode() {
        this.selectedCount = 0;
        this.actionModeActive = false;
        if (sdCardDialog == null || !sdCardDialog.isShowing()) {
            selectedVideos.clear();
        }
        toolbarBar.setVisibility(View.VISIBLE);
        actionModeBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds videoList from the private list and adds playback progress where the history has a
     * match. History entries are matched by comparing their paths with private item paths.
     * existingNames is not cleared, so this method relies on running once per instance.
     */
    private void loadVideos() {
        // Cleared first; the rows are rebuilt as new VideoItem objects, so edits to them do not
        // touch privateVideos.
        videoList.clear();
        historyStore = new PlaybackHistoryStore(this);
        int n = 0;
        while (n < historyStore.getHistory().size()) {
            existingNames.add(historyStore.getHistory().get(n).getPath());
            ++n;
        }
        if (existingNames.isEmpty()) {
            if (privateVideos != null && !privateVideos.isEmpty()) {
                n = 0;
                while (n < privateVideos.size()) {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(privateVideos.get(n).getName());
                    videoItem.setPath(privateVideos.get(n).getPath());
                    // Long.parseLong throws on a duration that is not a whole number. Nothing here
                    // catches it, so onCreate's catch shows the toast and skips the remaining
                    // setup.
                    videoItem.setDuration(Long.parseLong(privateVideos.get(n).getDuration()));
                    videoItem.setViewType(1);
                    videoList.add(videoItem);
                    ++n;
                }
            }
        } else if (privateVideos != null && !privateVideos.isEmpty()) {
            n = 0;
            while (n < privateVideos.size()) {
                if (existingNames.contains(privateVideos.get(n).getPath())) {
                    // The first history entry with the same path supplies position and percent.
                    // The name is taken from that entry's path, and the duration set from history
                    // is then replaced by the private item's duration.
                    for (VideoItem videoItem : historyStore.getHistory()) {
                        if (videoItem.getPath() == null || !videoItem.getPath().equals(privateVideos.get(n).getPath()))
                            continue;
                        VideoItem videoItem3 = new VideoItem();
                        videoItem3.setPosition(videoItem.getPosition());
                        videoItem3.setName(videoItem.getPath());
                        videoItem3.setDuration(Long.parseLong(videoItem.getDuration()));
                        videoItem3.setPercent(videoItem.getPercent());
                        videoItem3.setPath(privateVideos.get(n).getPath());
                        videoItem3.setDuration(Long.parseLong(privateVideos.get(n).getDuration()));
                        videoItem3.setViewType(1);
                        videoList.add(videoItem3);
                        break;
                    }
                } else {
                    // Items with no history start at position 0 and percent 0.
                    VideoItem videoItem = new VideoItem();
                    videoItem.setName(privateVideos.get(n).getName());
                    videoItem.setPercent(0);
                    videoItem.setPath(privateVideos.get(n).getPath());
                    videoItem.setDuration(Long.parseLong(privateVideos.get(n).getDuration()));
                    videoItem.setPosition(0);
                    videoItem.setViewType(1);
                    videoList.add(videoItem);
                }
                ++n;
            }
        }
        // allVideos gets the rows before any separators are inserted, which findAllVideosIndex
        // depends on.
        addToAllVideos(videoList);
        n = 0;
        for (VideoItem videoItem : videoList) {
            ++n;
        }
        n = 0;
        while (n < historyStore.getHistory().size()) {
            knownNames.contains(this.historyStore.getHistory().get(n).getPath());
            ++n;
        }
    }

    /**
     * Any long-press only enters action mode; the pressed row is not selected.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        this.enterActionMode();
    }

    /**
     * Walks the tree from its root with the path pieces from index 3 on, as unlockAllWithUri does,
     * and deletes the document found. position indexes selectedVideos. On success the row is
     * recorded and its private entry removed, but videoList is left for the caller to update
     * through deletedVideos and videoListChanged.
     */
    public void deleteWithUri(Context context, Uri uri, String path, int position) {
        DocumentFile treeDocument = DocumentFile.fromTreeUri(context, uri);
        String[] segments = new File(path).getPath().split("\\/");
        int segment = 3;
        while (segment < segments.length) {
            if (treeDocument != null) {
                treeDocument = treeDocument.findFile(segments[segment]);
            }
            ++segment;
        }
        if (treeDocument != null && treeDocument.delete()) {
            fileHelper.scanFile(path, this);
            deletedVideos.add(selectedVideos.get(position));
            this.removeFromPrivateList(position);
            HDMXPlayerPrivateList.videoListChanged = true;
        }
    }




    /**
     * Tries a plain delete first; only when it returns false does the SD card route run.
     * Directories are skipped, and exceptions are only logged.
     */
    private void deleteFile(String path, int position) {
        try {
            File file = new File(path);
            if (file.isDirectory()) return;
            if (file.delete()) {
                deletedVideos.add(selectedVideos.get(position));
                removeFromPrivateList(position);
                fileHelper.scanFile(path, this);
                videoListChanged = true;
                return;
            }
            // File.delete returns false, for example, when the file is gone or the volume needs a
            // tree grant; deleteOnSdCard decides which grant to use.
            deleteOnSdCard(path, position);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The list is persisted and the rows of the deleted files removed only if at least one delete
     * set videoListChanged during this call. The flag is reset afterwards.
     */
    private void deleteVideos(boolean single, int position) {
        try {
            // For a single delete the selection is replaced by the clicked row, but only when
            // privateVideos has entries; otherwise the current selection is deleted.
            if (single && selectedVideos != null && privateVideos != null && !privateVideos.isEmpty()) {
                selectedVideos.clear();
                selectedVideos.add(videoList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
            return;
        }

        if (selectedVideos == null || selectedVideos.isEmpty()) {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else {
            // Cleared so removeItems gets only the rows of this call.
            deletedVideos.clear();
            for (int i = 0; i < selectedVideos.size(); i++) {
                deleteFile(selectedVideos.get(i).getPath(), i);
            }
            if (videoListChanged) {
                videoListChanged = false;
                privateDb.setLockedVideos(privateVideos);
                adapter.removeItems(deletedVideos);
                ToastHelper.showSnackbar(this, recyclerView, "Video is deleted");
            }
        }
        // If a delete opened the SD card hint, exitActionMode keeps selectedVideos, and
        // handlePendingUri later retries the whole selection with the picked tree.
        exitActionMode();
    }

    /**
     * Chooses between the single-item path set by onMenuAction and the action-bar path.
     */
    private void unlockAt(int position) {
        if (unlockRequested) {
            unlockRequested = false;
            if (selectedVideos != null) {
                // The clicked row is added to whatever the selection already holds, and
                // routeUnlock then decides the route from the first item only.
                selectedVideos.add(videoList.get(position));
                routeUnlock(selectedVideos);
            }
        } else {
            // Split path for a selection; an empty selection unlocks nothing.
            splitAndUnlock(selectedVideos);
        }
    }


    /**
     * A tree that is not on the SD card reopens the picker. The grant is stored before the pending
     * work resumes, so later calls find it persisted. A picker closed without a tree drops the
     * waiting work, as Cancel in the hint does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent it) {
        // 99 matches requestSdCardAccess. Any other request code falls through both branches.
        if (resultCode == RESULT_OK && requestCode == 99 && it != null) {
            try {
                Uri uri = it.getData();
                if (uri == null) return;
                if (!sdCardHelper.isSdCardUri(uri)) {
                    ToastHelper.showSnackbar(this, recyclerView, "Please select SDCARD");
                    // Reopening the picker keeps the waiting flags and the selection.
                    requestSdCardAccess();
                    return;
                }
                persistSdCardUri(it);
                handlePendingUri(uri);
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        } else if (requestCode == 99) {
            awaitingDeleteUri = awaitingUnlockUri = false;
            selectedVideos.clear();
        }
    }

    /**
     * Only one pending action is resumed per result, and the delete flag is checked first. A
     * resumed delete is finished as in deleteVideos.
     */
    private void handlePendingUri(Uri uri) {
        if (awaitingDeleteUri) {
            awaitingDeleteUri = false;
            deletedVideos.clear();
            for (int i = 0; i < selectedVideos.size(); i++) {
                // i indexes selectedVideos, the index that deleteWithUri passes on.
                deleteWithUri(this, uri, selectedVideos.get(i).getPath(), i);
            }
            if (videoListChanged) {
                videoListChanged = false;
                privateDb.setLockedVideos(privateVideos);
                adapter.removeItems(deletedVideos);
                ToastHelper.showSnackbar(this, recyclerView, "Video is deleted");
            }
        } else if (awaitingUnlockUri) {
            awaitingUnlockUri = false;
            // Unlocks the whole selection with the picked tree.
            unlockAllWithUri(selectedVideos, uri);
        }
        // Both branches end action mode; the hint was dismissed before the picker opened, so the
        // selection is cleared here.
        exitActionMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.hdmxplayeractivity_private_list);
        try {
            adHelper = new InterstitialManager(getApplicationContext());
            this.findViews();
            this.initFields();
            this.loadSdCardRoot();
            this.setupToolbar();
            this.loadPrivateVideos();
            this.setupMoreButton();
            this.loadVideos();
            this.setupRecyclerView();
            this.setupClickListeners();
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the interstitial only when the manager and its ad were created.
        if (adHelper != null && adHelper.interstitialAd != null) {
            adHelper.interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_list_select:
                enterActionMode();
                return true;
            case R.id.action_list_action_properties:
            case R.id.action_list_action_share:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Renames each file with renameToVisible and, for each success, scans the new path, drops the
     * row, edits and persists the private list and posts a delayed adapter removal. Failed renames
     * are skipped silently; exceptions show the error toast.
     */
    private void unlockFiles(ArrayList<VideoItem> arrayList) {
        try {
            unlockedVideos.clear();
            for (int n = 0; n < arrayList.size(); ++n) {
                if (!renameToVisible(new File(arrayList.get(n).getPath()))) continue;
                unlockedVideos.add(arrayList.get(n));
                fileHelper.scanFile(renamedFile.getAbsolutePath(), this);
                videoList.remove(arrayList.get(n));
                // Index of the item in selectedVideos, as removeFromPrivateList expects.
                removeFromPrivateList(selectedVideos.indexOf(arrayList.get(n)));
                privateDb.setLockedVideos(privateVideos);
                refreshAdapterLater(unlockedVideos);
                ToastHelper.showSnackbar(this, recyclerView, "Video is unlock");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    /**
     * The first stored grant is used only if it equals the SD card URI saved earlier. Otherwise
     * the delete waits for the picker: awaitingDeleteUri is set and the hint is shown.
     */
    private void deleteOnSdCard(String path, int position) {
        try {
            pendingPath = path;
            List<UriPermission> uriPermissionList = this.getContentResolver().getPersistedUriPermissions();
            if (uriPermissionList.size() <= 0 || !isPrivateFolderPermission(uriPermissionList)) {
                awaitingDeleteUri = true;
                // When several files of one batch fail, the hint opens once, because later calls
                // find it showing.
                if (sdCardDialog == null || !sdCardDialog.isShowing()) showSdCardHintDialog();
            } else {
                deleteWithUri(this, uriPermissionList.get(0).getUri(), pendingPath, position);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showError();
        }
    }

    private void setupMoreButton() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HDMXPlayerPrivateList.this.showPopupMenu(view);
            }
        });
    }

    /**
     * Returns the third piece of the canonical parent path: for "/storage/1A2B-3C4D/Movies/a.mp4"
     * the parent splits into "", "storage", "1A2B-3C4D" and "Movies", giving "1A2B-3C4D". On
     * IOException the previous storageName is returned. A parent with fewer than three pieces
     * throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public String getStorageName(String path) {
        try {
            File file = new File(path);

            file = file.getCanonicalFile();
            String parent = file.getParent();
            String[] strings = parent.split(Pattern.quote("/"));
            storageName = strings[2];

        } catch (IOException e) {
            e.printStackTrace();
        }

        return storageName;
    }

    /**
     * Finds the first allVideos entry whose path equals the row's path, ignoring case. It returns
     * 0 when allVideos is null, the position is out of range, nothing matches, or the search
     * throws.
     */
    public int findAllVideosIndex(int position) {
        int index;
        String path = "";

        if (videoList != null && !videoList.isEmpty() && position < videoList.size()) {
            path = videoList.get(position).getPath();
        }
        if (allVideos == null) {
            return 0;
        } else {
            try {
                index = 0;
                while (index < allVideos.size()) {
                    if (path.equalsIgnoreCase(allVideos.get(index).getPath())) {
                        return index;
                    }
                    ++index;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                showError();
            }
        }

        return 0;
    }

    /**
     * Keeps piece 2 of the first path from getExternalStoragePaths, split on "/". When storage is
     * not ready sdCardRoot stays null; failures show the error toast.
     */
    public void loadSdCardRoot() {
       try {
           if (ToastHelper.isStorageReady(this)) {
               String strings[] = HDMXPlayerMainActivity.getExternalStoragePaths(this);
               String strings2[] = strings[0].split(Pattern.quote("/"));
               sdCardRoot = strings2[2];
           }
       } catch (Exception exception) {
           exception.printStackTrace();
           showError();
       }


    }

    /**
     * Lists stored by earlier versions can hold separator rows, so they are stripped on load.
     */
    private void loadPrivateVideos() {
        // Replaces the empty list set by initFields.
        privateVideos = privateDb.getLockedVideos();
        this.removeSeparatorsFromPrivate();
    }

    /**
     * Creates the preferences, helpers and working lists, and reads the saved view mode. It must
     * run before loadPrivateVideos and loadVideos, which use these objects; allVideos is created
     * in findViews instead.
     */
    private void initFields() {
        // Both static ad flags are set true on each creation.
        HDMXPlayerPrivateList.listAdPending = true;
        HDMXPlayerPrivateList.gridAdsPending = true;
        privateDb = new AppPreferences(this);
        knownNames = new ArrayList<String>();
        existingNames = new ArrayList<String>();
        videoList = new ArrayList<VideoItem>();
        privateVideos = new ArrayList<VideoItem>();
        selectedVideos = new ArrayList<VideoItem>();
        fileHelper = new ToastHelper();
        deletedVideos = new ArrayList<VideoItem>();
        new ArrayList<VideoItem>();
        sdCardVideos = new ArrayList<VideoItem>();
        otherVideos = new ArrayList<VideoItem>();
        sdCardHelper = new SdCardChecker();
        unlockedVideos = new ArrayList<VideoItem>();
        viewMode = privateDb.getViewMode();
    }

    /**
     * titleText comes from findViews, which must run first.
     */
    private void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar_videoListPrivate);
        this.setSupportActionBar(toolbar);
        this.titleText.setText(R.string.private_video);
    }

    /**
     * Looks up all views of the layout, and also creates allVideos.
     */
    private void findViews() {
        recyclerView = findViewById(R.id.rv_PrivateVideoList);
        viewToggleButton = findViewById(R.id.img_toolbar);
        titleText = findViewById(R.id.tv_toolbar);
        moreButton = findViewById(R.id.img_toolbarList_more);
        toolbarBar = findViewById(R.id.rl_toolBarVideoList);
        actionModeBar = findViewById(R.id.rl_toolBarVideoList_actionMode);
        actionCloseButton = findViewById(R.id.img_toolBarVideoList_actionClose);
        actionDeleteButton = findViewById(R.id.img_tbVideoList_actionDelete);
        actionMoreButton = findViewById(R.id.img_tbVideoList_actionMore);
        backButton = findViewById(R.id.img_tbList_back);
        selectedCountText = findViewById(R.id.tv_tbSelected);
        allVideos = new ArrayList<VideoItem>();
        hideMultipleButton = findViewById(R.id.img_tbVideoList_hideMultiple);
    }
}
