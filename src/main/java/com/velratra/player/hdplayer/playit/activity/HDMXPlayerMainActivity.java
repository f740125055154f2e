/*
 * Shows the device's videos grouped by folder and lets the user search them by name, select
 * folders, and delete, rename or lock them, where locking renames each video to a dot-prefixed
 * name and records it in AppPreferences. loadFolders fills allVideos through VideoLoader and
 * builds the index-aligned lists folderNames, folderPaths and folderCounts, which setupFolderList
 * hands to FolderAdapter; adapter, bottom-sheet and popup-menu callbacks come back through the
 * implemented listener interfaces. A path whose volume segment equals sdCardVolume is changed
 * through DocumentFile under a persisted tree URI. If no grant is held, the operation is parked in
 * the pending fields, the hint dialog opens the tree picker with request 99, and onActivityResult
 * resumes it through handleSdCardResult. Setup runs in onCreate only when read permission is
 * already held; otherwise it runs from onRequestPermissionsResult once read access is granted.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.YourApplication;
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

import unnamed.AdConfig;
import unnamed.AdRequestBuilder;
import unnamed.AdSizes;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppInfo;
import unnamed.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.documentfile.provider.DocumentFile;
import unnamed.FolderAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import unnamed.InterstitialManager;
import unnamed.ItemClickListener;
import unnamed.MediaFile;
import unnamed.MoreOptionsSheet;
import unnamed.NetworkChecker;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import unnamed.PlaybackHistoryStore;
import unnamed.RecyclerHelper;
import unnamed.SdCardChecker;
import unnamed.SearchResultsAdapter;
import unnamed.SettingsFragment;
import unnamed.ToastHelper;
import unnamed.VideoItem;
import unnamed.VideoLoader;

/**
 * Most state lives in public fields that the setup methods fill in a fixed order. Nearly every
 * handler catches its own exceptions and reports them with a generic error toast, so a failed step
 * usually leaves the screen as it was instead of crashing.
 */
public class HDMXPlayerMainActivity extends AppCompatActivity implements ItemClickListener, MoreOptionsSheet.MoreOptionsListener, PopupMenu.OnMenuItemClickListener, RecyclerHelper.ItemListener {

    public Toolbar toolbar;
    public AlertDialog hintDialog;
    public RelativeLayout containerLayout, playerLayout, actionModeLayout, searchLayout, toolbarLayout;
    public ProgressBar progressBar;
    public RecyclerView mainList, searchList;
    public TextView selectedCountText, videoTitleText, durationText, noVideoText;
    public ImageView actionCloseButton, actionDeleteButton, actionMoreButton;
    /**
     * selectedPaths holds the full folder paths of the checked rows, taken from folderPaths.
     * folderNames, folderPaths and folderCounts share indexes, so entry i of each describes the
     * same folder row.
     */
    public ArrayList<String> selectedPaths, folderNames, folderPaths, folderCounts;
    /**
     * allVideos holds every loaded video whose file exists and is the source for folders, search
     * and locking. internalVideos and sdCardVideos split a lock batch by volume, and sdCardVideos
     * also keeps the batch that handleSdCardResult locks once access is granted.
     */
    public ArrayList<MediaFile> folderVideos, allVideos, searchResults, matchedVideos, internalVideos, sdCardVideos;
    public ImageView toolbarMenuButton;
    public FragmentManager fragmentManager;
    public SwipeRefreshLayout refreshLayout;
    public FolderAdapter mainAdapter;
    public SearchResultsAdapter searchAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public ImageView videoThumbView, openSearchButton, privateFolderButton, searchBackButton, searchCloseButton, hideMultipleButton;
    public EditText searchInput;
    public SdCardChecker sdCardChecker;
    public AlertDialog actionDialog;
    public PlaybackHistoryStore playbackHistory;
    public DividerItemDecoration dividerDecoration;
    public AppPreferences preferences;
    public YourApplication appInstance;
    public InterstitialManager adManager;
    public ToastHelper fileHelper;
    /**
     * Replaced by preferences.getLockedVideos() before each append, so the saved list, not this
     * object, is the base for every new locked entry.
     */
    public ArrayList<VideoItem> lockedFolders;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; onActivityResult
     * also checks the value 100.
     */
    public int permissionRequestCode = 100;
    public boolean storagePermitted;
    public boolean actionMode = false;
    /**
     * resumed becomes true on the first onResume after setup, which lets exitSearchMode and later
     * onResume calls rebuild the playing card.
     */
    public boolean playerVisible, resumed, searchMode;
    /**
     * Kept apart from selectedPaths.size(): it rises on each check, falls on each uncheck, and is
     * reset to 0 only by resetSelection.
     */
    public int selectedCount;
    /**
     * Target of the most recent rename, set by renameFile or buildRenamedFile and read right after
     * a rename succeeds to get the path passed to scanFile.
     */
    public File renamedFile;
    /**
     * Counts permission results that carry any other request code; the snackbar is shown only on
     * the first of them.
     */
    public int permissionDenials = 0;
    /**
     * pendingSourcePath, pendingNewName, pendingDeletePath and pendingDeletePaths hold the
     * arguments of an SD operation while access is requested.
     */
    public String storageVolume, pendingSourcePath, pendingNewName, pendingDeletePath, lockedPath, currentFolderPath, sdCardVolume;
    /**
     * Folders queued while SD access is requested. requestDeleteFolder clears it when a new
     * request starts, and handleSdCardResult deletes each entry after the grant arrives.
     */
    public ArrayList<String> pendingDeletePaths = new ArrayList<>();
    /**
     * handleSdCardResult checks these in the order batch, delete, rename and runs only the first
     * one set. A denied picker result or the hint's Cancel clears all three.
     */
    public boolean pendingDelete, pendingBatch, pendingRename;

    /**
     * Returns the root of each external volume the app has a files directory on, keeping only
     * removable ones (API 21 and up) or those named in SECONDARY_STORAGE. Example:
     * "/storage/ABCD-1234/Android/data/pkg/files" is cut at "/Android" to "/storage/ABCD-1234".
     * Since && binds tighter than ||, either condition alone admits a path.
     */
    public static String[] getExternalStoragePaths(Context context) {
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs(null)) {
            String absolutePath = file.getPath().split("/Android")[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                    || secondaryStorages != null && secondaryStorages.contains(absolutePath)) {
                paths.add(absolutePath);
            }
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_main);
        try {

            // Created before the permission check, so onDestroy and the ad calls in menu and row
            // handlers have a manager whether or not setup ran.
            adManager = new InterstitialManager(this);

            // Bound before any permission request because showPermissionSnackbar anchors its
            // snackbar to containerLayout.
            bindContainerLayout();

            // Order matters: showProgress binds progressBar before loadFolders uses it, bindViews
            // runs before any listener is set, initializeLists creates the lists loadFolders
            // fills, and allVideos must be loaded before showPlayingVideoCard and
            // syncPlaybackHistory read it. detectSdCardVolume must run before any lock, rename or
            // delete compares volumes.
            if (hasReadStoragePermission()) {
                // The application context is cast to YourApplication, so it must be that class as
                // declared for the app.
                appInstance = (YourApplication) getApplicationContext();
                createAppFolder();
                storagePermitted = true;
                showProgress();
                playbackHistory = new PlaybackHistoryStore(this);
                resumed = false;
                setupToolbar();
                bindViews();

                initializeLists();
                bindToolbarMenuClick();
                setupClickListeners();
                loadFolders();
                setupFolderList();
                showPlayingVideoCard();
                syncPlaybackHistory();
                setupRefreshListener();
                detectSdCardVolume();
                setupSearchListeners();
                // The banner below is only set up while the storage permission is missing
                return;
            } else {
                storagePermitted = false;
                requestStoragePermission();
            }
        } catch (Exception e) {
            ToastHelper.showError(this, "Some Error Occurs");
            e.printStackTrace();
        }

        AdView adView = new AdView(this);
        adView.setAdSize(AdSizes.DEFAULT);
        adView.setAdUnitId(AdConfig.AD_UNIT_ID);

        // Reached when the permission is missing and also when setup threw, since the catch falls
        // through to here. The banner loads into the AdView from the layout.
        AdView adView2 = findViewById(R.id.adView);
        AdRequestBuilder adRequest = new AdRequestBuilder.Builder().build();
        adView2.loadAd(adRequest);
    }

    /**
     * Called from onRequestPermissionsResult once read access is granted. It repeats the onCreate
     * setup chain except for appInstance and createAppFolder, and runs it only when isInitialized
     * reports false right after initialize.
     */
    public final void setStoragePermissionHooks() {
        AudienceNetworkAds.initialize(this.getApplicationContext());
        if (!AudienceNetworkAds.isInitialized(this.getApplicationContext())) {
            showProgress();
            playbackHistory = new PlaybackHistoryStore(this);
            resumed = false;
            setupToolbar();
            bindViews();

            initializeLists();
            bindToolbarMenuClick();
            setupClickListeners();
            loadFolders();
            setupFolderList();
            showPlayingVideoCard();
            syncPlaybackHistory();
            setupRefreshListener();
            detectSdCardVolume();
            setupSearchListeners();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interstitial is destroyed only if the manager created one.
        if (adManager != null && adManager.interstitialAd != null) {
            adManager.interstitialAd.destroy();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_list_action_properties:
            case R.id.action_list_action_share:
                break;

            case R.id.action_main_://when click Action mode button
                // Switches the folder list into selection mode.
                enterActionMode();
                break;

            case R.id.action_main_settings://when Settings click
                try {
                    showSettingsFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showError(this, "Some Error Occurs");
                }
                return true;

            case R.id.rate:
                // Tries the store app's market: URI first; when no activity handles it, the https
                // store page opens in a browser instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;

            case R.id.share:
                // Builds a plain-text share with a store link for this package and shows the
                // system chooser; any failure is only logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String shareMessage = "Best Android HD Video Player\nHD Video Player is one of the most flexible and customizable video player available on Play Store\n"
                            + "https://play.google.com/store/apps/details?id="
                            + getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, "Share Via:"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            case R.id.more_apps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + AppInfo.DEVELOPER_ID)));
                return true;

            case R.id.privacy_policy://when Privacy click
                // The privacy page is opened only with a connection; otherwise a toast is shown
                // and the item still counts as handled. The ad is shown after the activity is
                // started.
                if (!NetworkChecker.isConnected(HDMXPlayerMainActivity.this)) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    startActivity(new Intent(getApplicationContext(), PrivacyPolicyActivity.class));
                    if (adManager != null)
                        adManager.showAd();
                    return true;
                }

            default:
                return false;
        }
        return true;
    }//End onMenuItemClick

    public final void bindContainerLayout() {
        containerLayout = findViewById(R.id.rl_container_main);
    }

    /**
     * Wires the three search buttons and the text watcher. Clear empties the field, and because
     * the watcher runs filterVideos while the field has focus, an empty query then matches every
     * video.
     */
    public void setupSearchListeners() {
        try {

            openSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterSearchMode();
                }
            });

            searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.setText("");
                }
            });

            searchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitSearchMode();
                }
            });
            setupSearchTextWatcher();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    @SuppressLint("WrongConstant")
    public final boolean isFloatingServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final void setupToolbar() {
        toolbar = findViewById(R.id.tb_main);
        setSupportActionBar(toolbar);
    }

    /**
     * Hides a file by renaming it to a dot-prefixed sibling in the same directory:
     * "/storage/emulated/0/Movies/a.mp4" becomes ".../Movies/.a.mp4". lockedPath is set to the new
     * path only when the file exists, and the result is File.renameTo's success flag.
     */
    public boolean hideFile(File file) {
        File hiddenFile = null;

        try {
            if (file.exists()) {
                String hiddenName = file.getName();
                String hiddenParentPath = file.getParent();
                hiddenFile = new File(hiddenParentPath, "." + hiddenName);

                try {
                    //Remember the hidden file path
                    lockedPath = hiddenFile.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.showError(this, "Some Error Occurs");
                    return file.renameTo(hiddenFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
            return file.renameTo(hiddenFile);
        }
        return file.renameTo(hiddenFile);
    }

    /**
     * Requires allVideos to be loaded first, since a history path counts as missing only when no
     * loaded video has exactly that path.
     */
    public final void syncPlaybackHistory() {

        ArrayList<VideoItem> historyList = playbackHistory.getHistory();
        ArrayList<String> historyPaths = new ArrayList<>();
        ArrayList<String> allPaths = new ArrayList<>();
        for (MediaFile mediaFile : allVideos) {
            allPaths.add(mediaFile.getPath());
        }

        // Collects history paths that no longer match any loaded video (the private list's
        // videos, for one) and writes each such entry back whole.
        for (VideoItem videoItem : historyList) {
            historyPaths.add(videoItem.getPath());
        }
        // One VideoItem is reused; it takes the entry's id, path, position and percent before
        // each addHistory, so the entry keeps its path.
        VideoItem videoItem = new VideoItem();
        // Index x lines up with historyList because historyPaths was filled from it in the same
        // order.
        for (int x = 0; x < historyPaths.size(); x++) {
            if (!allPaths.contains(historyPaths.get(x))) {
                String pathForHistory = historyPaths.get(x);
                // findHistoryPosition returns the first entry with this path, which is entry x
                // unless the history holds the same path twice.
                int position = findHistoryPosition(historyList, pathForHistory);
                videoItem.setId(historyList.get(x).getId());
                videoItem.setPath(pathForHistory);
                videoItem.setPosition(position);
                videoItem.setPercent(historyList.get(x).getPercent());
                playbackHistory.addHistory(videoItem);
            }
        }
    }

    /**
     * Linear scan for the first entry whose path equals the argument; its position is cast to int,
     * and 0 is returned when nothing matches.
     */
    public int findHistoryPosition(ArrayList<VideoItem> itemList, String path) {
        for (VideoItem item : itemList) {
            if (item.getPath().equals(path)) {
                return (int) item.getPosition();
            }
        }
        return 0;
    }

    /**
     * Locks one SD card video through its DocumentFile: the document is renamed to the
     * dot-prefixed name, then, only if that rename succeeds, the entry is appended to the saved
     * locked list and the folder list is refreshed. path (the old location) is what gets passed to
     * scanFile.
     */
    public final void lockFile(File srcFile, DocumentFile doc, String path, int videoId) {
        boolean checkHidden = false;
        try {
            String hiddenParentPath = srcFile.getParent();
            String hiddenName = srcFile.getName();
            File hiddenFile = new File(hiddenParentPath, "." + hiddenName);
            lockedPath = hiddenFile.getPath();
            // DocumentFile.renameTo takes a bare name, so only the part after the last slash is
            // passed, e.g. ".a.mp4".
            checkHidden = doc.renameTo(lockedPath.substring(lockedPath.lastIndexOf("/") + 1));
            if (checkHidden) {
                fileHelper.scanFile(path, HDMXPlayerMainActivity.this);
                VideoItem videoItem = new VideoItem();
                videoItem.setId(videoId);
                videoItem.setPath(lockedPath);
                videoItem.setName(new File(lockedPath).getName());
                // The saved list is re-read from preferences before the append, so entries stored
                // elsewhere since the last load are kept.
                lockedFolders.clear();
                lockedFolders = preferences.getLockedVideos();
                lockedFolders.add(videoItem);
                preferences.setLockedVideos(lockedFolders);
                ToastHelper.showSnackbar(this,mainList, "Folder is locked");
                refreshVideoList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    /**
     * Resolves each video to its document under the tree URI and locks it with lockFile. The tree
     * is rebuilt from the URI for every file, and a file whose walk hits a missing segment is
     * skipped.
     */
    public final void lockWithSdcard(ArrayList<MediaFile> mediaFiles, Uri sdCardUri) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            try {
                DocumentFile baseDir = DocumentFile.fromTreeUri(this, sdCardUri);
                File hiddenFile = new File(mediaFiles.get(i).getPath());
                // A non-numeric id throws NumberFormatException, which breaks the loop, so no
                // later file in the batch is locked.
                int videoId = Integer.parseInt(mediaFiles.get(i).getId());
                String[] directories = hiddenFile.getPath().split("\\/");
                // Segments from index 3 on are relative to the volume root:
                // "/storage/ABCD-1234/Movies/a.mp4" splits to ["", "storage", "ABCD-1234",
                // "Movies", "a.mp4"], and "Movies" then "a.mp4" are looked up in turn. The picked
                // tree must therefore be the card's root.
                for (int x = 3; x < directories.length; x++) {
                    if (baseDir != null) {
                        baseDir = baseDir.findFile(directories[x]);
                    }
                }
                if (baseDir != null) {
                    lockFile(new File(mediaFiles.get(i).getPath()), baseDir, mediaFiles.get(i).getPath(), videoId);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastHelper.showError(this, "Some Error Occurs");
                break;
            }
        }
    }

    /**
     * Compares only the first persisted grant with the URI string saved by
     * takePersistentPermission. get(0) needs a non-empty list, which every caller checks first.
     */
    public boolean hasSdCardUriPermission(List<UriPermission> persistedUriPermissions) {
        return persistedUriPermissions.get(0).getUri().toString().equals(preferences.getSdCardUri());
    }

    /**
     * Does nothing while no last-played path is saved. Otherwise the card is shown for the first
     * loaded video whose path contains that path. Each non-matching video seen before a match
     * hides the card, so with no match it ends hidden and playerVisible false; with allVideos
     * empty, playerVisible stays true and visibility is left as it was.
     */
    public final void showPlayingVideoCard() {
        if (!preferences.getLastPlayedPath().equalsIgnoreCase("")) {
            playerVisible = true;
            String lastPlayedPath = preferences.getLastPlayedPath();

            for (MediaFile mediaFile : allVideos) {
                if (mediaFile.getPath() != null && mediaFile.getPath().contains(lastPlayedPath)) {
                    searchList.getVisibility();
                    playerLayout.setVisibility(View.VISIBLE);
                    String fileName = new File(preferences.getLastPlayedPath()).getName();
                    // Title is cut at the first dot: "clip.final.mp4" shows "clip". A name with no
                    // dot is shown whole.
                    videoTitleText.setText(fileName.contains(".") ? fileName.substring(0, fileName.indexOf(".")) : fileName);
                    Glide.with(HDMXPlayerMainActivity.this).load(preferences.getLastPlayedPath()).into(videoThumbView);
                    // Shown as "position/duration" from the saved values, e.g. "01:20/05:00" if
                    // the stored strings are in that form.
                    durationText.setText(String.format("%s/%s", preferences.getLastPosition(), preferences.getLastDuration()));
                    break;

                } else {
                    playerVisible = false;
                    playerLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Internal-storage lock: each file is hidden by hideFile, and only when that rename succeeds
     * is its entry, with the id parsed as a Long, appended to the saved locked list.
     * refreshVideoList runs once per locked file.
     */
    public final void lockVideos(ArrayList<MediaFile> mediaFiles) {
        for (int i = 0; i < mediaFiles.size(); i++) {
            try {
                File fileForLocked = new File(mediaFiles.get(i).getPath());

                boolean checkHidden = hideFile(fileForLocked);
                if (checkHidden) {
                    fileHelper.scanFile(mediaFiles.get(i).getPath(), HDMXPlayerMainActivity.this);

                    String media_id = mediaFiles.get(i).getId();
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(Long.valueOf(media_id));
                    videoItem.setPath(lockedPath);
                    videoItem.setName(new File(lockedPath).getName());
                    lockedFolders.clear();
                    lockedFolders = preferences.getLockedVideos();
                    lockedFolders.add(videoItem);
                    preferences.setLockedVideos(lockedFolders);
                    ToastHelper.showSnackbar(this,mainList, "Folder is locked");
                    refreshVideoList();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastHelper.showError(this, "Some Error Occurs");
                // Breaking on a bad id leaves the remaining files of the batch untouched.
                break;
            }
        }
    }

    /**
     * Example: a count of 3 shows "3  items selected", with two spaces as written in the pattern;
     * MessageFormat formats the number for the locale, so 1234 may show as "1,234".
     */
    public void updateSelectedCountText(int count) {

        if (count == 0) {
            try {
                selectedCountText.setText(R.string.zero_item);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(this,"Some Error Occurs");
            }

        } else {
            selectedCountText.setText(MessageFormat.format("{0}  items selected", count));
        }
    }

    /**
     * Deletes an SD card folder at once when the saved grant is present; otherwise the path joins
     * the queue that handleSdCardResult drains after the picker returns.
     */
    public final void requestDeleteFolder(String folderPath) {
        try {
            this.pendingDeletePath = folderPath;
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();

            // With a matching grant the first persisted URI is used directly and no dialog
            // appears.
            if (permissions.size() > 0 && hasSdCardUriPermission(permissions)) {
                deleteFromSdCard(HDMXPlayerMainActivity.this, permissions.get(0).getUri(), pendingDeletePath);
            } else {
                // One hint for all folders of a selection; each waits for the grant.
                if (!pendingDelete) {
                    pendingDeletePaths.clear();
                    showSdCardHintDialog();
                }
                pendingDelete = true;
                pendingDeletePaths.add(folderPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Resumes the operation parked before the picker opened. Only one branch runs per result, in
     * the priority batch, delete, rename, and each clears its own flag first.
     */
    public final void handleSdCardResult(Uri uri) {
        if (pendingBatch) {
            pendingBatch = false;
            lockWithSdcard(sdCardVideos, uri);
        } else if (pendingDelete) {
            pendingDelete = false;
            for (String path : pendingDeletePaths) {
                deleteFromSdCard(HDMXPlayerMainActivity.this, uri, path);
            }
        } else if (pendingRename) {
            pendingRename = false;
            // Uses the saved URI string, which takePersistentPermission has just set from the same
            // result, so it names the same tree as uri.
            renameWithUri(Uri.parse(preferences.getSdCardUri()), pendingSourcePath, pendingNewName);
        }
    }

    /**
     * Picks the route from the volume of currentFolderPath, the folder as a whole, rather than
     * checking each file. For the SD route the files are also copied into sdCardVideos so a lock
     * waiting on the picker still has its list.
     */
    public final void lockVideosByStorage(ArrayList<MediaFile> mediaFiles) {
        try {
            String sdCardPath = sdCardVolume;
            String currentPath = currentFolderPath;
            String volumeName = getVolumeName(currentPath);
            if (volumeName.equalsIgnoreCase(sdCardPath)) {
                if (mediaFiles != null && sdCardVideos != null) {
                    sdCardVideos.clear();
                    sdCardVideos.addAll(mediaFiles);
                }
                lockWithPermission(mediaFiles);
            } else {
                lockVideos(mediaFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Locks at once with an existing grant. Otherwise it sets pendingBatch and shows the hint;
     * after the grant, handleSdCardResult locks sdCardVideos, not mediaFiles, so callers must have
     * filled that list, as both callers do.
     */
    public final void lockWithPermission(ArrayList<MediaFile> mediaFiles) {
        try {
            List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
            if (permissions.size() > 0 && hasSdCardUriPermission(permissions)) {
                lockWithSdcard(mediaFiles, permissions.get(0).getUri());
            } else {
                pendingBatch = true;
                showSdCardHintDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * The playing card stops the floating service when it is running and then opens the player.
     * Delete in action mode uses the "action" path of performAction, where the position argument
     * is ignored.
     */
    public final void setupClickListeners() {
        try {
            playerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isFloatingServiceRunning(HDMXPlayerMainActivity.this)) {
                        stopService(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerFloatingService.class));
                    }
                    startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class));
                }
            });
            actionDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteDialog("action", 0);
                }
            });
            actionCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetSelection();
                }
            });
            actionMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view);
                }
            });
            privateFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent goToPrivateFolder = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPrivateFolder.class);
                    startActivity(goToPrivateFolder);
                }
            });
            hideMultipleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLockAllDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }


    }

    /**
     * Every id must exist in the layout; each view bound here is used without a null check by the
     * listeners and mode switches.
     */
    public final void bindViews() {

        mainList = findViewById(R.id.rv_main);
        refreshLayout = findViewById(R.id.srl_main);
        toolbarMenuButton = findViewById(R.id.img_toolbar_main);
        playerLayout = findViewById(R.id.rl_player);
        videoTitleText = findViewById(R.id.tv_videoTitle_main);
        durationText = findViewById(R.id.tv_duration_main);
        videoThumbView = findViewById(R.id.img_videoThumb_main);

        noVideoText = findViewById(R.id.tv_main_noVideo);
        actionModeLayout = findViewById(R.id.rl_tbMain_actionMode);
        toolbarLayout = findViewById(R.id.rl_tbMain);
        actionMoreButton = findViewById(R.id.img_tbMain_actionMore);
        actionCloseButton = findViewById(R.id.img_tbMainAction_Close);
        actionDeleteButton = findViewById(R.id.img_tbMain_actionDelete);
        selectedCountText = findViewById(R.id.tv_tbMainSelected);
        openSearchButton = findViewById(R.id.img_tbMain_OpenSearch);
        searchBackButton = findViewById(R.id.img_tbMainSearch_back);
        searchCloseButton = findViewById(R.id.img_tbMainSearch_close);
        searchLayout = findViewById(R.id.rl_tbMainSearch);
        searchInput = findViewById(R.id.et_tbMainSearch);
        searchList = findViewById(R.id.rv_search_main);
        privateFolderButton = findViewById(R.id.img_tbMainPrivateFolder);
        hideMultipleButton = findViewById(R.id.img_tbMain_hideMultiple);

    }

    /**
     * Runs setText("") before the visibility changes on purpose: the watcher may run filterVideos
     * on it, which shows the search list and hides the main list and card, and the lines below
     * undo that. searchResults.clear() then empties the list that pass just built.
     */
    public final void exitSearchMode() {
        searchMode = false;
        refreshLayout.setEnabled(true);
        searchInput.setText("");
        searchResults.clear();
        mainList.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        ToastHelper.hideKeyboard(this);
        if (playerVisible) {
            playerLayout.setVisibility(View.VISIBLE);
        }
        // Re-checks the card against the current allVideos, since the main list may have been
        // reloaded while searching.
        if (resumed) {
            showPlayingVideoCard();
        }
    }

    /**
     * Swipe refresh is disabled while searching so a refresh cannot reload the folder list behind
     * the search results.
     */
    public final void enterSearchMode() {
        try {
            searchMode = true;
            refreshLayout.setEnabled(false);
            searchInput.requestFocus();
            toolbarLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.GONE);
            ToastHelper.showKeyboard(this, searchInput);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Leaves sdCardVolume as it was (null at first) when no card is ready.
     * String.equalsIgnoreCase(null) is false, so every volume comparison then takes the internal
     * route.
     */
    public void detectSdCardVolume() {
        try {
            if (ToastHelper.isStorageReady(this)) {
                String[] storagePaths = getExternalStoragePaths(this);
                // Takes index 2 of the first removable root. "/storage/ABCD-1234" splits to ["",
                // "storage", "ABCD-1234"]. isStorageReady is true only with a removable volume
                // mounted, so the array holds its root.
                sdCardVolume = storagePaths[0].split(Pattern.quote("/"))[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    public final String getFolderName(int position) {
        return folderNames.get(position);
    }

    /**
     * "action" deletes every selected folder and toasts when none is selected; "Bottom" deletes
     * the folder at position. Matching ignores case, and the selection is reset afterwards either
     * way, while SD deletes may still be waiting in pendingDeletePaths.
     */
    @SuppressLint("WrongConstant")
    public final void performAction(String action, int position) {

        try {
            if (action.equalsIgnoreCase("action")) {
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
                } else {
                    for (int x = 0; x < selectedPaths.size(); x++) {
                        deleteFolder(selectedPaths.get(x));
                    }
                }
            } else if (action.equalsIgnoreCase("Bottom")) {
                deleteFolder(folderPaths.get(position));
            }
            resetSelection();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Gathers the videos of every selected folder, splits them by the volume of each file, and
     * locks the SD part through lockWithPermission and the internal part through lockVideos.
     */
    public final void lockSelectedFolders() {
        try {
            matchedVideos.clear();
            int passCount = 0;
            // Turns each full path into its last segment by appending the name and removing index
            // i. Trace for ["/a/X", "/b/Y"]: i=0 gives ["/b/Y", "X"] and steps back; i=0 again
            // gives ["X", "Y"]; i=1 re-adds "Y" and removes index 1, leaving ["X", "Y"]. With
            // three entries the names can end reordered, which is harmless since the list is only
            // used with contains.
            for (int i = 0; i < selectedPaths.size(); i++) {
                passCount = passCount + 1;
                selectedPaths.add(selectedPaths.get(i).substring(selectedPaths.get(i).lastIndexOf("/") + 1));
                selectedPaths.remove(i);
                if (passCount < selectedPaths.size()) {
                    i = i - 1;
                }
            }
            for (int x = 0; x < allVideos.size(); x++) {
                // Matches by folder name only, so every folder sharing a selected name, in
                // whatever location, contributes its videos.
                if (selectedPaths.contains(allVideos.get(x).getFolderName())) {
                    MediaFile mediaFile = allVideos.get(x);
                    matchedVideos.add(mediaFile);
                    String fileParentPath = String.valueOf(new File(mediaFile.getPath()).getParentFile());
                }
            }
            if (internalVideos != null && sdCardVideos != null) {
                sdCardVideos.clear();
                internalVideos.clear();
            }
            for (int i = 0; i < matchedVideos.size(); i++) {
                String path = matchedVideos.get(i).getPath();
                String volumeName = getVolumeName(path);
                // Decided per file here, unlike lockVideosByStorage, so one selection can feed
                // both routes.
                if (volumeName.equalsIgnoreCase(sdCardVolume)) {
                    sdCardVideos.add(matchedVideos.get(i));
                } else {
                    internalVideos.add(matchedVideos.get(i));
                }
            }
            // The SD part goes first; if it has to wait for the picker, the internal part still
            // locks right away.
            if (sdCardVideos != null && !sdCardVideos.isEmpty()) {
                lockWithPermission(sdCardVideos);
            }
            if (internalVideos != null && !internalVideos.isEmpty()) {
                lockVideos(internalVideos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Case-insensitive substring match on the video name: "Cat" matches "my_cat.mp4", and an empty
     * query matches all. A new result list and adapter are built per call, and the search list
     * replaces the main list and card.
     */
    public final void filterVideos(String inputText) {
        searchResults = new ArrayList<>();

        try {
            for (MediaFile mediaFile : allVideos) {
                if (mediaFile.getName().toLowerCase().contains(inputText.toLowerCase())) {
                    searchResults.add(mediaFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
        layoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
        searchAdapter = new SearchResultsAdapter(searchResults, HDMXPlayerMainActivity.this);
        searchList.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        mainList.setVisibility(View.GONE);
        searchList.setAdapter(searchAdapter);
        searchList.setLayoutManager(layoutManager);
        searchAdapter.setItemListener(HDMXPlayerMainActivity.this);
    }

    /**
     * Only read access is checked here; requestStoragePermission asks for write access as well.
     */
    public final boolean hasReadStoragePermission() {
        return ContextCompat.checkSelfPermission(HDMXPlayerMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rebuilds the folder model from scratch: clears the four lists, lets VideoLoader fill
     * allVideos, drops entries whose file is gone, records each distinct folder name with the
     * parent path of its first video, and then counts videos per name. setupFolderList hides the
     * progress bar shown here.
     */
    public void loadFolders() {
        try {
            allVideos.clear();
            folderNames.clear();
            folderPaths.clear();
            folderCounts.clear();
            progressBar.setVisibility(View.VISIBLE);
            new VideoLoader().load(this, allVideos);
            for (int j = 0; j < allVideos.size(); j++) {
            }
            for (int j = 0; j < allVideos.size(); j++) {
                if (!new File(allVideos.get(j).getPath()).exists()) {
                    allVideos.remove(j);
                    // Steps back after a removal so the element that shifted into index j is
                    // checked too.
                    j = j - 1;
                }
            }
            for (int m = 0; m < allVideos.size(); m++) {
                int k = 0;
                // Folder names are compared ignoring case, so "Movies" and "movies" share one row,
                // and folderPaths keeps the parent of whichever video came first.
                while (k < folderNames.size() && !folderNames.get(k).equalsIgnoreCase(allVideos.get(m).getFolderName())) {
                    k++;
                }
                if (k == folderNames.size()) {
                    String folderName;
                    String folderParentPath;

                    folderName = allVideos.get(m).getFolderName();
                    folderNames.add(folderName);
                    folderParentPath = String.valueOf(new File(allVideos.get(m).getPath()).getParentFile());
                    folderPaths.add(folderParentPath);
                }
            }
            for (String path : folderNames) {

                addFolderCount(path);

            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Appends the number of videos in the named folder, as a string, to folderCounts. The counter
     * starts at 1 because countValue is read before the increment, so three matches leave "3"; no
     * match leaves "".
     */
    public final void addFolderCount(String folderName) {

        try {
            String countValue = "";
            int itemCountValue = 1;
            for (int x = 0; x < allVideos.size(); x++) {
                if (folderName.equalsIgnoreCase(allVideos.get(x).getFolderName())) {
                    countValue = String.valueOf(itemCountValue);
                    itemCountValue = itemCountValue + 1;
                }
            }

            folderCounts.add(countValue);

        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    public final void enterActionMode() {
        try {
            // An empty count list means no folders, and then setupFolderList never created
            // mainAdapter, so this check also keeps the call below off a null adapter.
            if (folderCounts.isEmpty()) {
                ToastHelper.showError(this, "No Folder Available");
            } else {
                actionMode = true;
                actionModeLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
                mainAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * With no folders the "no video" text is shown and no adapter is set. Otherwise a new adapter
     * is built over the same list objects on each call, so later loads only need
     * notifyDataSetChanged or another call here.
     */
    public final void setupFolderList() {
        try {
            if (folderNames == null || folderNames.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                noVideoText.setVisibility(View.VISIBLE);
            } else {
                noVideoText.setVisibility(View.GONE);
                mainAdapter = new FolderAdapter(folderNames, folderCounts, HDMXPlayerMainActivity.this);
                layoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
                mainList.setLayoutManager(layoutManager);
                mainList.setAdapter(mainAdapter);
                mainAdapter.setItemListener(this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * view must be the row's CheckBox. Checking adds the folder's full path and unchecking removes
     * its first occurrence, with the counter and the header text updated in step.
     */
    public void onFolderCheckChanged(View view, int position) {
        try {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                selectedPaths.add(folderPaths.get(position));
                selectedCount = selectedCount + 1;
                updateSelectedCountText(selectedCount);
            } else {
                selectedPaths.remove(folderPaths.get(position));
                selectedCount = selectedCount - 1;
                updateSelectedCountText(selectedCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 99 comes from openSdCardPicker. A tree not on the SD card reopens the picker
        // with the pending flags kept, and a result other than OK for 99 drops the pending
        // operation.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 99 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    if (sdCardChecker.isSdCardUri(uri)) {
                        takePersistentPermission(data);
                        handleSdCardResult(uri);
                    } else {
                        ToastHelper.showSnackbar(this,mainList, "Please select SDCARD");
                        openSdCardPicker();
                    }
                }
            }
        } else if (requestCode == 99) {
            pendingBatch = pendingDelete = pendingRename = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 100) {
                Settings.System.canWrite(HDMXPlayerMainActivity.this);
            }
        }
    }

    /**
     * Opens the system tree picker; its result arrives in onActivityResult with request code 99.
     */
    public final void openSdCardPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 99);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * The URI string is saved before the grant is taken, and hasSdCardUriPermission later compares
     * it with the first persisted grant. Both read and write access are requested to persist.
     */
    public final void takePersistentPermission(Intent data) {
        try {
            Uri uris = data.getData();
            preferences.setSdCardUri(uris.toString());
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(uris, takeFlags);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }

    }

    /**
     * Dispatches on the clicked view's id. The more icon opens the options sheet with the row's
     * position and folder name; a folder row opens that folder's video list; a search row opens
     * the player on searchResults at position, so position indexes different lists per row type.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (view.getId() == R.id.img_row_more) {
                MoreOptionsSheet bottomsheet = new MoreOptionsSheet();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                bundle.putString("name_file", folderNames.get(position));
                bottomsheet.setArguments(bundle);
                bottomsheet.show(getSupportFragmentManager(), "exampleBottomSheet");
            } else if (view.getId() == R.id.cv_roe_main) {

                resetSelection();
                try {
                    String folderName = folderNames.get(position);
                    Intent intent = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerVideoList.class);
                    intent.putExtra("FROM", "main_page");
                    intent.putExtra("mName", folderName);
                    startActivity(intent);
                    // The ad is shown for rows 0, 3, 6 and so on, the positions divisible by 3.
                    int adsRequired = (position % 3);
                    if (adsRequired == 0) {
                        if (adManager != null)
                            adManager.showAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view.getId() == R.id.cv_row_videoList) {
                Intent goToPlayer = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class);
                goToPlayer.putExtra("FROM", "main_search");
                goToPlayer.putExtra("video_url_search", searchResults.get(position).getPath());
                startActivity(goToPlayer);
                if (adManager != null)
                    adManager.showAd();


            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * A long press on any row only switches on selection mode; the row is not checked.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        enterActionMode();
    }

    /**
     * Action keys are compared ignoring case; a key matching none of the four branches does
     * nothing.
     */
    @Override
    public void onActionSelected(String action, int position) {
        try {

            if (action.equalsIgnoreCase("for_hide")) {

                showLockConfirmDialog(position);

            } else if (action.equalsIgnoreCase("properties_main")) {

                showPropertiesDialog(position);
            } else if (action.equalsIgnoreCase("rename_main")) {

                String folderName = getFolderName(position);

                showRenameDialog(position, folderName);
            } else if (action.equalsIgnoreCase("delete_main")) {

                deleteAtPosition(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }

    }

    public final void deleteAtPosition(int pos) {

        showDeleteDialog("Bottom", pos);
    }

    /**
     * OK locks every video of the folder at position. Cancel dismisses actionDialog, which this
     * method assigns just below, before the button can be pressed.
     */
    public final void showLockConfirmDialog(final int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    lockFolderVideos(position);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    actionDialog.dismiss();
                }
            });
            actionDialog = builder.create();
            actionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * OK runs lockSelectedFolders before resetSelection, since the reset clears selectedPaths,
     * which the lock reads. Both buttons end selection mode.
     */
    public final void showLockAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lock_conform);
        builder.setMessage(R.string.lock_conform_desc);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                lockSelectedFolders();
                resetSelection();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                actionDialog.dismiss();
                resetSelection();
            }
        });
        actionDialog = builder.create();
        actionDialog.show();
    }

    /**
     * Collects the existing videos whose folder name matches row position and hands them to
     * lockVideosByStorage. currentFolderPath ends as the parent of the last matching video, and
     * that decides the route; with no videos or an empty name the list stays empty and the earlier
     * currentFolderPath is kept.
     */
    public final void lockFolderVideos(int position) {
        try {
            folderVideos.clear();
            String folderName = folderNames.get(position);
            if (allVideos != null && !allVideos.isEmpty() && !folderName.isEmpty()) {
                for (int i = 0; i < allVideos.size(); i++) {
                    if (folderName.equalsIgnoreCase(allVideos.get(i).getFolderName())) {
                        MediaFile mediaFile = allVideos.get(i);
                        folderVideos.add(mediaFile);
                        String fileParentPath = String.valueOf(new File(mediaFile.getPath()).getParentFile());
                        currentFolderPath = fileParentPath;
                    }
                }
                for (int m = 0; m < folderVideos.size(); m++) {
                    File filePath = new File(folderVideos.get(m).getPath());
                    if (!filePath.exists()) {
                        folderVideos.remove(m);
                        // Steps back after a removal so the shifted element is checked.
                        m = m - 1;
                    }
                }
            }

            lockVideosByStorage(folderVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also binds progressBar, so it must run before loadFolders, setupFolderList or any rename
     * uses the bar.
     */
    public final void showProgress() {
        progressBar = findViewById(R.id.pb_main);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * action is passed unchanged to performAction, so the same dialog serves both the selection
     * delete and the single-folder delete. Cancel also ends selection mode.
     */
    public final void showDeleteDialog(String action, final int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
            builder.setTitle(R.string.delete_dialog);
            builder.setMessage(R.string.delete_message);
            builder.setPositiveButton("Delete",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            performAction(action, pos);
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resetSelection();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size is the sum of File.length over the folder's direct children only; a subfolder adds its
     * own entry, not the files inside it. The date is the folder's last-modified time in the
     * default date format.
     */
    public final void showPropertiesDialog(int position) {
        File folder = new File(folderPaths.get(position));
        long size = 0;
        for (File file : folder.listFiles()) {
            size += file.length();
        }
        View propertiesView = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_file_type)).setText(R.string.folder_type_prop);
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_title)).setText(folderNames.get(position));
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_valueName)).setText(folderNames.get(position));
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_valueLocation)).setText(folder.getAbsolutePath());
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_valueDate)).setText(DateFormat.getDateInstance().format(new Date(folder.lastModified())));
        ((TextView) propertiesView.findViewById(R.id.tv_propDialog_valueSize)).setText(Formatter.formatFileSize(this, size));
        new AlertDialog.Builder(this).setView(propertiesView).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Waits 1000 ms on the calling thread's looper before reloading, then hides the progress bar
     * the rename callers showed and reports the rename.
     */
    public void afterRenameDone() {
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshVideoList();
                    progressBar.setVisibility(View.GONE);
                    ToastHelper.showSnackbar(HDMXPlayerMainActivity.this,mainList, "Folder is Renamed");
                }

            }, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Replaces the main container with the settings screen and adds it to the back stack, so Back
     * returns to the folder list.
     */
    public final void showSettingsFragment() {
        try {
            SettingsFragment settingsFragment = new SettingsFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.rl_container_main, settingsFragment);
            transaction.addToBackStack("");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }


    }

    /**
     * The field starts with the current folder name; Rename passes the edited text to renameFolder
     * for the row at position.
     */
    public final void showRenameDialog(final int position, String name) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            input.setText(name);
            builder.setView(input);
            builder.setTitle("Rename to");
            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    String newName = input.getText().toString();
                    renameFolder(newName, position);

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @SuppressLint("WrongConstant")
                public void onClick(DialogInterface dialog, int id) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    /**
     * Blank names and names equal to the current one ignoring case are dropped with no message:
     * renaming "Movies" to "movies" does nothing.
     */
    public final void renameFolder(String newName, int position) {
        try {
            String folderPath = folderPaths.get(position);
            String oldName = new File(folderPaths.get(position)).getName();
            if (newName.trim().length() == 0 || newName.equalsIgnoreCase(oldName)) {
            } else {
                renameFolderByStorage(folderPath, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Routes by the volume of the folder path itself: "/storage/ABCD-1234/Movies" gives
     * "ABCD-1234", which is compared with sdCardVolume.
     */
    public final void renameFolderByStorage(String filePath, String newName) {
        try {
            String sdCardPath = sdCardVolume;
            String currentPath = filePath;
            String volumeName = getVolumeName(currentPath);
            if (volumeName.equalsIgnoreCase(sdCardPath)) {
                renameOnSdCard(filePath, newName);
            } else {
                renameOnInternal(filePath, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * The arguments are parked first so that, if the picker is needed, handleSdCardResult can
     * finish the rename with them.
     */
    public final void renameOnSdCard(String filePath, String newName) {
        try {
            this.pendingSourcePath = filePath;
            this.pendingNewName = newName;
            if (hasSdCardPermission()) {
                Uri treeUri = Uri.parse(preferences.getSdCardUri());
                renameWithUri(treeUri, filePath, newName);
            } else {
                pendingRename = true;
                retrySdCardAccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * renameFile sets renamedFile, so a successful rename passes the new path to scanFile before
     * the delayed reload.
     */
    public final void renameOnInternal(String filePath, String newName) {

        boolean isDone = renameFile(filePath, newName);
        if (isDone) {
            fileHelper.scanFile(renamedFile.getAbsolutePath(), HDMXPlayerMainActivity.this);
            progressBar.setVisibility(View.VISIBLE);
            afterRenameDone();

        } else {
            ToastHelper.showSnackbar(HDMXPlayerMainActivity.this,mainList, "Some error occurs");
        }
    }

    /**
     * True only when at least one grant is persisted and the first one is the saved SD card URI.
     */
    public final boolean hasSdCardPermission() {
        List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
        return permissions.size() > 0 && hasSdCardUriPermission(permissions);
    }

    /**
     * Only shows the hint; the caller must have set the pending flag that decides what runs after
     * the grant.
     */
    public final void retrySdCardAccess() {
        showSdCardHintDialog();
    }

    public final void renameWithUri(Uri sdCardUri, String filePath, String newName) {
        try {
            DocumentFile baseDir = DocumentFile.fromTreeUri(this, sdCardUri);
            File hiddenFile = new File(filePath);
            String[] directories = hiddenFile.getPath().split("\\/");
            // Same walk as in lockWithSdcard: segments from index 3 on are resolved under the
            // tree URI to reach the document for filePath.
            for (int x = 3; x < directories.length; x++) {
                if (baseDir != null) {
                    baseDir = baseDir.findFile(directories[x]);
                }
            }
            if (baseDir != null) {
                renameDocumentFile(baseDir, filePath, newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, "Some Error Occurs");
        }
    }

    /**
     * buildRenamedFile sets renamedFile to the java.io path for the new name, while the
     * DocumentFile itself is renamed in place; on success that path is passed to scanFile and the
     * list reloads after the delay.
     */
    public final void renameDocumentFile(DocumentFile baseDir, String filePath, String newName) {
        try {
            File fileToBeRenamed = buildRenamedFile(baseDir, filePath, newName);
            String newFileName = fileToBeRenamed.getName();
            boolean renamed = baseDir.renameTo(newFileName);
            if (renamed) {
                fileHelper.scanFile(renamedFile.getAbsolutePath(), HDMXPlayerMainActivity.this);
                progressBar.setVisibility(View.VISIBLE);
                afterRenameDone();
            } else {
                ToastHelper.showSnackbar(HDMXPlayerMainActivity.this,mainList, "some Error occurs");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Returns and stores the sibling of filePath named newName: "/storage/ABCD-1234/Movies" with
     * "Films" gives "/storage/ABCD-1234/Films". doc is not used.
     */
    public final File buildRenamedFile(DocumentFile doc, String filePath, String newName) {
        String folderPathName = new File(filePath).getParent();
        renamedFile = new File(folderPathName, newName);
        return renamedFile;
    }

    /**
     * renamedFile is set only when the source exists; the result is File.renameTo's success flag.
     */
    public final boolean renameFile(String filePath, String newName) {
        File renameFile = new File(filePath);
        if (renameFile.exists()) {
            String folderPathName = renameFile.getParent();
            renamedFile = new File(folderPathName, newName);
        }
        return renameFile.renameTo(renamedFile);
    }

    /**
     * SD card folders are deleted through the tree URI, which may first prompt for access. Other
     * folders are deleted with java.io. Either way the list is reloaded.
     */
    public final void deleteFolder(String path) {
        // Reached once per selected path from performAction, so an SD path and an internal path in
        // one selection take different routes.
        try {
            String sdCardPath = sdCardVolume;
            String currentPath = path;
            String volumeName = getVolumeName(currentPath);
            if (volumeName.equalsIgnoreCase(sdCardPath)) {
                requestDeleteFolder(path);
            } else {
                try {
                    deleteRecursively(new File(path));
                    refreshVideoList();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    /**
     * Walks the tree and deletes plain files only; directories are visited but left in place.
     * After each deleted file, selectedPaths is passed to the adapter's updateList and the list is
     * redrawn.
     */
    public final void deleteRecursively(File fromFile) throws IOException {
        try {
            if (fromFile.isDirectory()) {
                for (File child : fromFile.listFiles()) {
                    deleteRecursively(child);
                }
            } else {
                if (fromFile.delete()) {
                    fileHelper.scanFile(fromFile.getAbsolutePath(), HDMXPlayerMainActivity.this);
                    mainAdapter.updateList(selectedPaths);
                    mainAdapter.notifyDataSetChanged();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("WrongConstant")
    public void deleteFromSdCard(Context mContext, Uri tree, String pathOfSdCard) {
        try {
            DocumentFile baseDir = DocumentFile.fromTreeUri(mContext, tree);
            File fromFile = new File(pathOfSdCard);
            String[] directories = fromFile.getPath().split("\\/");
            for (int x = 3; x < directories.length; x++) {
                if (baseDir != null) {
                    baseDir = baseDir.findFile(directories[x]);
                }
            }
            if (baseDir != null) {
                boolean isDelete = baseDir.delete();
                if (isDelete) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "1 Video Is Deleted", Toast.LENGTH_SHORT).show();
                }
                refreshVideoList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the third segment of the canonical parent path: "/storage/emulated/0/Movies/a.mp4"
     * has parent "/storage/emulated/0" and gives "emulated", while "/storage/ABCD-1234/Movies"
     * gives "ABCD-1234". The value is also kept in storageVolume.
     */
    public String getVolumeName(String path) {
        File file = new File(path);
        File parent;
        try {
            parent = file.getCanonicalFile().getParentFile();
            String parentPath = parent.getPath();
            storageVolume = parentPath.split(Pattern.quote("/"))[2];

        } catch (IOException e) {
            e.printStackTrace();
        }


        return storageVolume;
    }

    /**
     * Leaves selection mode and clears the checked paths and the counter; rows are redrawn through
     * mainAdapter.
     */
    public void resetSelection() {
        selectedCount = 0;
        actionMode = false;
        selectedCountText.setText(R.string.zero_item);
        toolbarLayout.setVisibility(View.VISIBLE);
        actionModeLayout.setVisibility(View.GONE);
        selectedPaths.clear();
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Requests both permissions only when write access is missing. The array order puts write at
     * index 0 and read at index 1, which onRequestPermissionsResult relies on when it reads
     * grantResults.
     */
    public final void requestStoragePermission() {
        final String[] appPerms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, appPerms, permissionRequestCode);
        }
    }

    /**
     * Creates a dot-named folder in the external storage root if absent; mkdir makes only that one
     * level.
     */
    public final void createAppFolder() {
        String extSdCardLocation = Environment.getExternalStorageDirectory() + "";
        File folder = new File(extSdCardLocation + "/.MyVideoPlayer");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Refresh the Video List
     */

    public void refreshVideoList() {
        // Posted to the refresh layout, so the reload runs on the UI thread after the current
        // work, with the spinner shown only while reloadContent runs synchronously.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                reloadContent();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Setup SwipeRefresh Listener
     */
    public final void setupRefreshListener() {
        // The spinner is cleared before reloading; the reload itself runs on the UI thread inside
        // the callback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                reloadContent();
            }
        });
    }

    /**
     * Reload the folder list and the playing video card
     */
    public final void reloadContent() {
        // Rebuilds from storage in the same order as first setup: folders first, then the adapter,
        // then the playing card, which reads the new allVideos.
        mainList.removeItemDecoration(dividerDecoration);
        loadFolders();
        setupFolderList();
        showPlayingVideoCard();
        try {
            if (folderNames != null && !folderNames.isEmpty()) {
                mainAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the lists and helpers every later step uses; each call replaces them with new empty
     * objects, so it runs once, before loadFolders.
     */
    public final void initializeLists() {

        fileHelper = new ToastHelper();
        selectedPaths = new ArrayList<>();
        allVideos = new ArrayList<>();
        searchResults = new ArrayList<>();
        folderNames = new ArrayList<>();
        folderPaths = new ArrayList<>();
        preferences = new AppPreferences(this);
        folderVideos = new ArrayList<>();
        matchedVideos = new ArrayList<>();
        lockedFolders = new ArrayList<>();
        internalVideos = new ArrayList<>();
        sdCardVideos = new ArrayList<>();
        dividerDecoration = new DividerItemDecoration(HDMXPlayerMainActivity.this, LinearLayoutManager.VERTICAL);
        sdCardChecker = new SdCardChecker();
        folderCounts = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The first resume after setup only marks the screen as resumed; later resumes rebuild
            // the playing card unless searching or storage access is missing.
            if (!resumed) {
                resumed = true;
            } else if (!searchMode && storagePermitted) {
                showPlayingVideoCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Shows the rationale snackbar once for each permission that still needs one.
            // grantResults[0] is write access and creates the app folder; grantResults[1] is read
            // access and runs the deferred setup. If the request is interrupted and grantResults
            // is empty, indexing throws and the catch restarts this activity.
            if (requestCode == permissionRequestCode) {
                for (String permission : permissions) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (showRationale) {
                        showPermissionSnackbar();
                    }
                }
                if (requestCode == permissionRequestCode) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        createAppFolder();
                        Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
                    }
                }
                if (requestCode == permissionRequestCode) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        storagePermitted = true;
                        Toast.makeText(this, "Done 1", Toast.LENGTH_SHORT).show();
                        setStoragePermissionHooks();
                    }
                }
            } else {
                // Only results for other request codes land here; the snackbar appears on the
                // first such result only.
                permissionDenials++;
                if (permissionDenials == 1) {
                    showPermissionSnackbar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this, getString(R.string.some_error));
            startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerMainActivity.class));
            finish();
        }
    }

    /**
     * The snackbar stays until acted on, and its OK asks for the permissions again through
     * requestStoragePermission.
     */
    public final void showPermissionSnackbar() {
        try {
            Snackbar permission_alert = Snackbar.make(containerLayout, R.string.req_perm, Snackbar.LENGTH_INDEFINITE);
            permission_alert.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission();
                }
            });
            permission_alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to force icons by reading PopupMenu's private mPopup field and calling
     * setForceShowIcon(true) on it by reflection; any failure is caught and the menu shows without
     * icons. The toolbar button gets the main menu and any other anchor gets the action-mode menu.
     */
    public final void showPopupMenu(View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(ctw, v);
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();

        if (v.getId() == R.id.img_toolbar_main) {
            inflater.inflate(R.menu.hdmxplayermenu_main, popup.getMenu());
        } else {
            inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }

        popup.show();
    }

    public final void bindToolbarMenuClick() {
        toolbarMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    public final void showErrorToast() {
        ToastHelper.showError(this, "Some error occur");
    }

    /**
     * Filters only while the search field has focus, so text set by code while focus is elsewhere
     * does not open the results list.
     */
    public final void setupSearchTextWatcher() {
        try {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (HDMXPlayerMainActivity.this.getCurrentFocus() == searchInput) {

                        filterVideos(editable.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(this,"Some Error Occurs");
        }
    }

    public final void showSdCardHintDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View hintView = inflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        TextView yesText = hintView.findViewById(R.id.tv_sdcard_hint_yes);
        TextView cancelText = hintView.findViewById(R.id.tv_sdcard_hint_cancel);
        builder.setView(hintView);
        // Not cancelable, so the hint closes only through Yes or Cancel, and each of those leaves
        // the pending flags in a known state.
        builder.setCancelable(false);
        // Yes opens the tree picker. Cancel resets the current selection and drops the pending
        // SD operation.
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSdCardPicker();
                hintDialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                hintDialog.dismiss();
                pendingBatch = pendingDelete = pendingRename = false;
                resetSelection();
                Toast.makeText(HDMXPlayerMainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        // Stored in a field so both button listeners can dismiss this dialog.
        hintDialog = builder.create();
        hintDialog.show();
    }
}
