/*
 * Shows the videos of one folder in a RecyclerView, as a list or a three-column grid, and lets the
 * user play, share, rename, hide or delete them and view their properties. onCreate binds views,
 * loads preferences and picks storageRoot. It then filters the device videos by the folder name
 * from the intent into folderVideos, merges playback history into videoItems, inserts header rows
 * and installs a new adapter. Header rows (types 2 and 3) sit inside videoItems between video rows
 * (type 1 in list mode, 4 in grid mode), so adapter positions count them. Files whose storage root
 * matches storageRoot are changed through a persisted document-tree grant; without one, an
 * awaiting flag is set, the tree picker runs, and onActivityResult passes the grant to
 * handleSdcardUri, which resumes the waiting operation, while other files are renamed or deleted
 * directly through File.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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
import androidx.fragment.app.FragmentManager;
import unnamed.MediaFile;
import unnamed.ItemClickListener;
import unnamed.OptionsBottomSheet;
import unnamed.PlaybackHistoryStore;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import unnamed.SdCardChecker;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.VideoListAdapter;
import unnamed.VideoLoader;
import unnamed.VideoItem;

public class HDMXPlayerVideoList extends AppCompatActivity
        implements ItemClickListener, OptionsBottomSheet.OptionListener, PopupMenu.OnMenuItemClickListener {
  /**
   * Set by enterSelectionMode and cleared by clearSelection, each time together with the swap
   * between the normal toolbar and the action-mode bar.
   */
  public boolean isSelectionMode = false;
  /**
   * Set to true in initData together with isSetupDone; being static, the value outlives this
   * activity instance.
   */
  public static boolean isReady;
  public PlaybackHistoryStore videoDatabase;
  /**
   * videoItems is the adapter's backing list, holding video rows and the header rows added by
   * insertListHeaders or insertGridHeaders, so click positions index into it directly.
   * selectedVideos holds the rows ticked in selection mode and feeds delete, share, lock and
   * multi-properties. hiddenList is a working copy of the locked-video list that is read from
   * prefs and written back.
   */
  public ArrayList<VideoItem> videoItems, selectedVideos, hiddenList;
  /**
   * Copy of videoItems taken by cacheAllVideos before any header row is added, so it holds video
   * rows only; findListIndex maps adapter positions onto it, and lock and delete remove entries
   * from it.
   */
  public ArrayList<VideoItem> allVideos;
  /**
   * historyPaths collects the paths of playback history entries so reloadVideoItems can test
   * membership with contains; selectedPaths is refilled by collectSelectedPaths for sharing.
   */
  public ArrayList<String> selectedPaths, historyPaths;
  /**
   * deviceVideos receives the videos VideoLoader finds; folderVideos is the subset whose folder
   * name equals folderName, ignoring case, and whose file still exists.
   */
  public ArrayList<MediaFile> deviceVideos, folderVideos;
  public VideoListAdapter adapter;
  /**
   * The three awaiting flags record which operation waits for an SD card tree grant;
   * handleSdcardUri resumes the first true one in the order delete, lock, rename, and the hint
   * dialog's cancel or a picker result that is not OK clears all three. hideRequested marks a hide
   * started from one row's options, so lockAtPosition locks that row instead of the selection.
   */
  public boolean isCreated, hideRequested, awaitingDeletePermission, awaitingLockPermission, awaitingRenamePermission;
  public static boolean isSetupDone;
  public RecyclerView recyclerView;
  /**
   * storageRoot is the third '/'-separated segment of the first external storage path, set by
   * resolveStorage; pathRootName holds the last result of resolveStorageRootName; parentFolder is
   * the folder of the first video being hidden.
   */
  public String parentFolder, storageRoot, pathRootName;
  /**
   * Saved by renameOnStorage so that a rename waiting for the tree grant can be finished by
   * handleSdcardUri.
   */
  public String sourcePath, newName;
  public LinearLayoutManager layoutManager;
  public Toolbar toolbar;
  public RelativeLayout toolbarBar, actionModeBar;
  public ImageView viewToggleButton, moreButton;
  public ImageView actionMoreButton, actionDeleteButton, actionCloseButton;
  public ImageView backButton, hideMultipleButton;
  public AppPreferences prefs;
  public TextHelper textHelper;
  /**
   * Read only by showRateDialog, which pops its back stack instead of showing the dialog when it
   * has entries.
   */
  public FragmentManager adManager;
  /**
   * Kept in fields so that each dialog's own button handler can dismiss it.
   */
  public AlertDialog singlePropDialog, multiPropDialog, hideDialog, sdcardHintDialog;
  public TextView nameText, locationText, dateText, sizeText, propertiesTitle,
          fileTypeText, multiTitleText, multiContainsText, multiSizeText;
  /**
   * One inflated properties layout is shared by the single and multi dialogs; showPropertiesDialog
   * and showMultiPropertiesDialog detach it from the previous dialog before reuse and choose which
   * inner layout is visible.
   */
  public View propertiesView;
  public LinearLayout singleLayout, multiLayout;
  /**
   * newPath receives the dot-prefixed path computed by hideFile or lockFile; filePath is the last
   * path handed to deleteWithPermission.
   */
  public String folderName, newPath, filePath;
  /**
   * Moves by one on each checkbox change in onItemChecked and is reset to 0 by clearSelection; it
   * drives the counter text.
   */
  public int selectedCount = 0;
  /**
   * 0 means list layout and 1 grid layout; read from prefs in initData and saved again by the
   * toggle button.
   */
  public int viewMode;
  /**
   * Target of the last rename, set by buildRenamedFile or performRename and used afterwards to
   * scan the new path.
   */
  public File renamedFile;
  public ProgressBar progressBar;
  /**
   * Used for scanFile after each change to a file on disk.
   */
  public ToastHelper mediaHelper;
  public TextView selectedCountText;
  /**
   * Static counter incremented for each section header inserted; removeHeaders does not lower it.
   */
  public static int sectionCount;
  public TextView toolbarTitle;
  /**
   * Items hidden or locked successfully, passed to refreshAfterLock for removal from the adapter.
   */
  public ArrayList<VideoItem> pendingMoveList;
  /**
   * Copy of the items whose lock waits for the SD card grant; handleSdcardUri locks them once the
   * picker returns.
   */
  public ArrayList<VideoItem> pendingLockList;

  /**
   * Request code of the document-tree picker started by openFolderPicker and matched in
   * onActivityResult.
   */
  private static final int FOLDER_PICKER_REQUEST = 99;

  /**
   * Called first in onCreate, so the toolbar is the action bar before the other views are bound.
   */
  public final void setupToolbar() {
    toolbar = findViewById(R.id.toolbar_videoList);
    setSupportActionBar(toolbar);
  }

  /**
   * Every view field used later is looked up here, so this must run before any handler or reload
   * touches a view; it also inflates the shared properties layout.
   */
  public final void bindViews() {
    recyclerView = findViewById(R.id.rv_videoList);
    viewToggleButton = findViewById(R.id.img_toolbar);
    toolbarTitle = findViewById(R.id.tv_toolbar);
    moreButton = findViewById(R.id.img_toolbarList_more);
    toolbarBar = findViewById(R.id.rl_toolBarVideoList);
    actionModeBar = findViewById(R.id.rl_toolBarVideoList_actionMode);
    actionCloseButton = findViewById(R.id.img_toolBarVideoList_actionClose);
    actionDeleteButton = findViewById(R.id.img_tbVideoList_actionDelete);
    actionMoreButton = findViewById(R.id.img_tbVideoList_actionMore);
    backButton = findViewById(R.id.img_tbList_back);
    selectedCountText = findViewById(R.id.tv_tbSelected);
    hideMultipleButton = findViewById(R.id.img_tbVideoList_hideMultiple);
    progressBar = findViewById(R.id.pb_videoList);
    bindPropertiesViews();
  }

  /**
   * Inflated with no parent, so the view can later be placed into whichever AlertDialog shows it.
   */
  public final void bindPropertiesViews() {
    LayoutInflater inflater = this.getLayoutInflater();
    propertiesView = inflater.inflate(R.layout.hdmxplayerdialog_properties, null);
    multiLayout = propertiesView.findViewById(R.id.ll_proDiaMul_layout);
    singleLayout = propertiesView.findViewById(R.id.ll_propDialog_video);
    nameText = propertiesView.findViewById(R.id.tv_propDialog_valueName);
    locationText = propertiesView.findViewById(R.id.tv_propDialog_valueLocation);
    dateText = propertiesView.findViewById(R.id.tv_propDialog_valueDate);
    sizeText = propertiesView.findViewById(R.id.tv_propDialog_valueSize);
    propertiesTitle = propertiesView.findViewById(R.id.tv_propDialog_title);
    fileTypeText = propertiesView.findViewById(R.id.tv_propDialog_file_type);
    multiTitleText = propertiesView.findViewById(R.id.tv_propDialogMultiple_title);
    multiContainsText = propertiesView.findViewById(R.id.tv_propDialMultiValueContain);
    multiSizeText = propertiesView.findViewById(R.id.tv_propDialMultiValueSize);
  }

  /**
   * Creates the lists that the reload methods clear and fill, so reloadFolderVideos and
   * reloadVideoItems depend on it running first. pendingLockList is not created here;
   * lockWithPermission creates it.
   */
  public final void initData() {
    isReady = true;
    isSetupDone = true;
    prefs = new AppPreferences(this);
    historyPaths = new ArrayList<>();
    videoItems = new ArrayList<>();
    folderVideos = new ArrayList<>();
    deviceVideos = new ArrayList<>();
    selectedVideos = new ArrayList<>();
    mediaHelper = new ToastHelper();
    hiddenList = new ArrayList<>();
    textHelper = new TextHelper();
    selectedPaths = new ArrayList<>();
    pendingMoveList = new ArrayList<>();
    viewMode = prefs.getViewMode();
    allVideos = new ArrayList<>();
  }

  /**
   * Loads videos only when the intent carries extras with FROM equal to main_page, ignoring case;
   * mName becomes folderName and the toolbar title. Otherwise folderVideos stays empty and the
   * screen shows no video rows.
   */
  public final void handleIncomingFolder() {
    if (getIntent().getExtras() != null &&
            getIntent().getStringExtra("FROM").equalsIgnoreCase("main_page")) {
      folderName = getIntent().getStringExtra("mName");
      toolbarTitle.setText(folderName);
      reloadFolderVideos();
    }
  }

  /**
   * Rebuilds both lists from scratch on each call, so a rename or lock that changed a file name is
   * picked up. An empty folderName leaves folderVideos empty.
   */
  public final void reloadFolderVideos() {
    deviceVideos.clear();
    folderVideos.clear();
    new VideoLoader().load(this, deviceVideos);
    if (deviceVideos != null && !deviceVideos.isEmpty() && !folderName.isEmpty()) {
      for (int i = 0; i < deviceVideos.size(); i++) {
        if (folderName.equalsIgnoreCase(deviceVideos.get(i).getFolderName())) {
          folderVideos.add(deviceVideos.get(i));
        }
      }
      // Drops entries whose file is gone. After a removal the index steps back because the next
      // entry has shifted into slot i: with [a missing, b], a is removed at 0, i goes to -1 and
      // then b is checked at 0.
      for (int i = 0; i < folderVideos.size(); i++) {
        if (!new File(folderVideos.get(i).getPath()).exists()) {
          folderVideos.remove(i);
          i--;
        }
      }
    }
  }

  /**
   * Builds one type-1 row per folder video. Videos with a playback history entry, matched by exact
   * path, take position, duration and percent from it; the rest start at zero. The result also
   * replaces allVideos, which
   * findListIndex searches.
   */
  public final void reloadVideoItems() {
    videoItems.clear();
    videoDatabase = new PlaybackHistoryStore(this);
    // historyPaths is only tested with contains, so paths appended again on a later reload do not
    // change any result.
    for (int i = 0; i < videoDatabase.getHistory().size(); i++) {
      historyPaths.add(videoDatabase.getHistory().get(i).getPath());
    }
    if (historyPaths.isEmpty()) {
      for (int i = 0; i < folderVideos.size(); i++) {
        VideoItem item = new VideoItem();
        item.setPath(folderVideos.get(i).getPath());
        item.setName(folderVideos.get(i).getName());
        item.setViewType(1);
        videoItems.add(item);
      }
    } else {
      for (int i = 0; i < folderVideos.size(); i++) {
        if (historyPaths.contains(folderVideos.get(i).getPath())) {
          // The first history entry with an equal path supplies the row; entries with a null path
          // are skipped and break stops at the match, so each folder video yields one row.
          for (VideoItem cached : videoDatabase.getHistory()) {
            if (cached.getPath() == null || !cached.getPath().equals(folderVideos.get(i).getPath())) {
              continue;
            }
            VideoItem item = new VideoItem();
            item.setPosition(cached.getPosition());
            item.setPath(cached.getPath());
            // History keeps the duration as a string; a value that is not a number throws
            // NumberFormatException out of this method.
            item.setDuration(Long.parseLong(cached.getDuration()));
            item.setPercent(cached.getPercent());
            item.setName(folderVideos.get(i).getName());
            item.setViewType(1);
            videoItems.add(item);
            break;
          }
        } else {
          VideoItem item = new VideoItem();
          item.setPath(folderVideos.get(i).getPath());
          item.setDuration(0);
          item.setPercent(0);
          item.setName(folderVideos.get(i).getName());
          item.setPosition(0);
          item.setViewType(1);
          videoItems.add(item);
        }
      }
    }
    // Runs before any header row is inserted, so allVideos gets only the video rows.
    cacheAllVideos(videoItems);
  }

  public final void setupMoreButton() {
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOverflowMenu(view);
      }
    });
  }

  /**
   * Builds the popup for either overflow icon; the anchor's id picks the menu, the toolbar icon
   * giving the list menu and the action-mode icon the selection menu. Menu clicks come back
   * through onMenuItemClick.
   */
  public final void showOverflowMenu(View anchor) {
    Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
    PopupMenu popupMenu = new PopupMenu(wrapper, anchor);
    // Reflection reaches the PopupMenu's internal helper and calls its public
    // setForceShowIcon(true); if any step throws, the stack trace is printed and the menu opens
    // without icons.
    try {
      // Force the popup to show the menu icons
      Field[] fields = popupMenu.getClass().getDeclaredFields();
      for (Field field : fields) {
        if ("mPopup".equals(field.getName())) {
          field.setAccessible(true);
          Object popupHelper = field.get(popupMenu);
          Class<?> popupClass = Class.forName(popupHelper.getClass().getName());
          Method setForceMethod = popupClass.getMethod("setForceShowIcon", boolean.class);
          setForceMethod.invoke(popupHelper, Boolean.TRUE);
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    popupMenu.setOnMenuItemClickListener(this);
    MenuInflater menuInflater = popupMenu.getMenuInflater();
    // An anchor with any other id leaves the menu empty.
    if (anchor.getId() == R.id.img_toolbarList_more) {
      menuInflater.inflate(R.menu.hdmxplayermenu_list, popupMenu.getMenu());
    } else if (anchor.getId() == R.id.img_tbVideoList_actionMore) {
      menuInflater.inflate(R.menu.hdmxplayermenu_action, popupMenu.getMenu());
    }
    popupMenu.show();
  }

  /**
   * Wires the toolbar and action-mode buttons. The view toggle asks the adapter to flip its mode,
   * then converts videoItems to match: headers are rebuilt for the new layout first, video rows
   * are retyped (4 to 1 for list, 1 to 4 for grid), and the mode is saved to prefs so the next
   * onCreate reopens in it.
   */
  public final void setupClickListeners() {
    viewToggleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A true result from toggleListMode leads into list layout.
        if (adapter.toggleListMode()) {
          insertListHeaders();
          markListItems();
          viewMode = 0;
          prefs.setViewMode(0);
          viewToggleButton.setImageResource(R.drawable.ic_view_list);
          layoutManager = new LinearLayoutManager(HDMXPlayerVideoList.this);
          recyclerView.setLayoutManager(layoutManager);
        } else {
          insertGridHeaders();
          markGridItems();
          viewMode = 1;
          prefs.setViewMode(1);
          viewToggleButton.setImageResource(R.drawable.ic_view_grid);
          // Three columns; header rows of type 2 or 3 span all three, so each header starts a
          // fresh row and video tiles stay in rows of three.
          GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerVideoList.this, 3);
          gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
              int type = adapter.getSpanType(position);
              return (type == 2 || type == 3) ? 3 : 1;
            }
          });
          gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
          recyclerView.setLayoutManager(gridLayoutManager);
        }
        // refresh redraws the rows after videoItems was rewritten in place.
        adapter.refresh();
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
    actionMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOverflowMenu(view);
      }
    });
    actionDeleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDeleteConfirmDialog();
      }
    });
    actionCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clearSelection();
      }
    });
    // When hideRequested is false, the 0 passed here is ignored and lockAtPosition hides the
    // current selection.
    hideMultipleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        confirmHideVideo(0);
      }
    });
  }

  /**
   * The dialog is kept in sdcardHintDialog so its buttons can dismiss it. Cancel clears the
   * pending permission flags.
   */
  public final void showSdcardHintDialog() {
    LayoutInflater layoutInflater = getLayoutInflater();
    View dialogView = layoutInflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    TextView confirmButton = dialogView.findViewById(R.id.tv_sdcard_hint_yes);
    TextView cancelButton = dialogView.findViewById(R.id.tv_sdcard_hint_cancel);
    builder.setView(dialogView);
    // Back press and outside taps do not close it, so one of the two buttons must decide what
    // happens to the waiting operation.
    builder.setCancelable(false);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openFolderPicker();
        sdcardHintDialog.dismiss();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @SuppressLint("WrongConstant")
      @Override
      public void onClick(View view) {
        sdcardHintDialog.dismiss();
        awaitingDeletePermission = awaitingLockPermission = awaitingRenamePermission = false;
        Toast.makeText(HDMXPlayerVideoList.this, "Failed", Toast.LENGTH_SHORT).show();
      }
    });
    sdcardHintDialog = builder.create();
    sdcardHintDialog.show();
  }

  /**
   * Asks before hiding; OK runs lockAtPosition and then clears the selection. Clearing right away
   * keeps a waiting lock intact, because lockWithPermission has already copied its items into
   * pendingLockList. Any exception while building the dialog shows an error toast.
   */
  public final void confirmHideVideo(int position) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.lock_conform);
      builder.setMessage(R.string.lock_conform_desc);
      builder.setCancelable(false);
      AlertDialog.Builder positiveBuilder = builder.setPositiveButton(
              R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  lockAtPosition(position);
                  clearSelection();
                }
              });
      AlertDialog.Builder negativeBuilder = positiveBuilder.setNegativeButton(
              R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  // Resetting hideRequested keeps a later multi-select hide from locking a stale
                  // single row.
                  hideRequested = false;
                  hideDialog.dismiss();
                  clearSelection();
                }
              });
      hideDialog = negativeBuilder.create();
      hideDialog.show();
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  /**
   * Dispatches on the id of the clicked view. A tap on a row card clears any selection, stops a
   * running floating player service and opens the player at the row's index in allVideos; a tap on
   * a row's more icon opens the options sheet for that row.
   */
  @Override
  public void onItemClick(View itemView, int position) {
    if (itemView.getId() == R.id.cv_row_videoList) {
      clearSelection();
      if (isFloatingServiceRunning(this)) {
        Intent stopIntent = new Intent(this, HDMXPlayerFloatingService.class);
        stopService(stopIntent);
      }
      int listIndex = findListIndex(position);
      openPlayer(listIndex);
    } else if (itemView.getId() == R.id.img_row_more_videoList) {
      Bundle args = new Bundle();
      OptionsBottomSheet optionsSheet = new OptionsBottomSheet();
      args.putString("FROM", "video_list");
      args.putString("name", videoItems.get(position).getPath());
      // The sheet gets the row's path under name and its adapter position under click_position;
      // choices come back through onOptionSelected.
      args.putInt("click_position", position);
      optionsSheet.setArguments(args);
      optionsSheet.show(getSupportFragmentManager(), "bottom_view_video_list");
    } else if (itemView.getId() == R.id.img_toolbarList_more) {
      doNothing();
    }
  }

  /**
   * Passes the whole videoItems list and the start index under video_list and video_position, and
   * marks the source as videoList in FROM.
   */
  public final void openPlayer(int playIndex) {
    Intent playerIntent = new Intent(this, HDMXPlayerPlayer.class);
    playerIntent.putExtra("video_list", videoItems);
    playerIntent.putExtra("video_position", playIndex);
    playerIntent.putExtra("FROM", "videoList");
    startActivity(playerIntent);
  }

  /**
   * Maps an adapter position to an index in allVideos by path, ignoring case, returning the first
   * match. With videos a, b, c in list mode, videoItems is [a, header, b, c]; tapping b at
   * position 2 returns 1. A path that is not found gives 0, so playback starts at the first entry.
   */
  public int findListIndex(int clickedPosition) {
    String clickedPath = "";
    if (videoItems != null && !videoItems.isEmpty() && clickedPosition < videoItems.size()) {
      clickedPath = videoItems.get(clickedPosition).getPath();
    }
    if (allVideos != null) {
      for (int i = 0; i < allVideos.size(); i++) {
        if (clickedPath.equalsIgnoreCase(allVideos.get(i).getPath())) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Compares each running service's class name with HDMXPlayerFloatingService; the
   * Integer.MAX_VALUE limit asks for every running service the system reports.
   */
  public final boolean isFloatingServiceRunning(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo running : am.getRunningServices(Integer.MAX_VALUE)) {
      if (HDMXPlayerFloatingService.class.getName().equals(running.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles a choice made in the options sheet; action strings are matched ignoring case, and an
   * unknown action does nothing. Any exception shows the generic error toast.
   */
  @Override
  public void onOptionSelected(String action, int position) {
    try {
      if (action.equalsIgnoreCase("hide")) {
        // Marks the hide as single-row, so lockAtPosition locks only the item at position rather
        // than the selection.
        hideRequested = true;
        confirmHideVideo(position);
      } else if (action.equalsIgnoreCase("properties")) {
        String[] properties = getVideoProperties(position);
        showPropertiesDialog(properties);
      } else if (action.equalsIgnoreCase("rename_video_list")) {
        String baseName = getNameWithoutExtension(position);
        showRenameDialog(position, baseName);
      } else if (action.equalsIgnoreCase("share_video")) {
        shareSingle(position);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  /**
   * The array order (name, location, modified date, size) is the order fillPropertiesViews reads.
   */
  public final String[] getVideoProperties(int position) {
    String[] properties = new String[4];
    String name = new File(videoItems.get(position).getPath()).getName();
    String location = getAbsolutePathOf(videoItems.get(position).getPath());
    String modifiedDate = formatModifiedDate(videoItems.get(position).getPath());
    String fileSize = formatFileSize(videoItems.get(position).getPath());
    properties[0] = name;
    properties[1] = location;
    properties[2] = modifiedDate;
    properties[3] = fileSize;
    return properties;
  }

  /**
   * The result fills the rename field and is the value renameVideo compares the typed name
   * against.
   */
  public final String getNameWithoutExtension(int position) {
    String rawName = new File(videoItems.get(position).getPath()).getName();
    return TextHelper.withoutExtension(rawName);
  }

  /**
   * The shared propertiesView is removed from the dialog that showed it last before setView, since
   * Android throws IllegalStateException when a view that already has a parent is added again.
   */
  public final void showPropertiesDialog(String[] properties) {
    try {
      fillPropertiesViews(properties);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      if (propertiesView.getParent() != null) {
        ((ViewGroup) propertiesView.getParent()).removeView(propertiesView);
      }
      builder.setView(propertiesView);
      AlertDialog.Builder withOk = builder.setPositiveButton(
              R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  singlePropDialog.dismiss();
                }
              });
      singlePropDialog = withOk.create();
      singlePropDialog.show();
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  /**
   * Shows the single-video section; data[0] fills both the title and the name row.
   */
  public final void fillPropertiesViews(String[] data) {
    singleLayout.setVisibility(View.VISIBLE);
    multiLayout.setVisibility(View.GONE);
    fileTypeText.setText(R.string.file_type_prop);
    propertiesTitle.setText(data[0]);
    nameText.setText(data[0]);
    locationText.setText(data[1]);
    dateText.setText(data[2]);
    sizeText.setText(data[3]);
  }

  /**
   * Shows the multi-selection section; data[0] is the item count and data[1] the formatted total
   * size, as built by showSelectionProperties.
   */
  public final void fillMultiPropertiesViews(String[] data) {
    singleLayout.setVisibility(View.GONE);
    multiLayout.setVisibility(View.VISIBLE);
    multiTitleText.setText(R.string.prop_multi_dialog);
    multiContainsText.setText(data[0]);
    multiSizeText.setText(data[1]);
  }

  /**
   * The field starts with the name without its extension, but the text is passed on as typed.
   */
  public final void showRenameDialog(int position, String currentName) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final EditText input = new EditText(this);
      input.setText(currentName);
      builder.setView(input);
      builder.setTitle("Rename to");
      AlertDialog.Builder renameBtn = builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The typed text is the new base name; buildRenamedFile or performRename adds the old
          // extension back.
          String newName = input.getText().toString();
          renameVideo(newName, position);
        }
      });
      AlertDialog.Builder cancelBtn = renameBtn.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          Toast.makeText(HDMXPlayerVideoList.this, "Cancel", Toast.LENGTH_SHORT).show();
        }
      });
      AlertDialog renameDialog = cancelBtn.create();
      renameDialog.show();
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  /**
   * Shares one row's file through the same multi-file path as a selection share.
   */
  public final void shareSingle(int position) {
    ArrayList<String> path = new ArrayList<>();
    String filePath = getPathAt(position);
    path.add(filePath);
    shareVideos(path);
  }

  /**
   * collectSelectedPaths returns the selectedPaths field, which initData creates, so an empty
   * selection reaches shareVideos as an empty list.
   */
  public final void shareSelected() {
    try {
      ArrayList<String> paths = collectSelectedPaths();
      if (paths != null) {
        shareVideos(paths);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  public final void shareVideos(ArrayList<String> paths) {
    try {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
      shareIntent.setType("video/*");
      ArrayList<Uri> videoUris = new ArrayList<>();
      for (String path : paths) {
        File videoFile = new File(path);
        videoUris.add(FileProvider.getUriForFile(this, getPackageName(), videoFile));
      }
      shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
      startActivity(shareIntent);
    } catch (Exception exception) {
      exception.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  public final String getPathAt(int position) {
    String path = videoItems.get(position).getPath();
    return path;
  }

  /**
   * Refills the selectedPaths field and returns that same list.
   */
  public final ArrayList<String> collectSelectedPaths() {
    selectedPaths.clear();
    if (selectedVideos != null && !selectedVideos.isEmpty()) {
      for (int i = 0; i < selectedVideos.size(); i++) {
        String path = selectedVideos.get(i).getPath();
        selectedPaths.add(path);
      }
    }
    return selectedPaths;
  }

  /**
   * Blank input, or input equal to the file's name without its extension ignoring case, is dropped
   * without a message.
   */
  public final void renameVideo(String newName, int position) {
    try {
      String path = videoItems.get(position).getPath();
      String currentName = getNameWithoutExtension(position);
      if (newName.trim().length() != 0 && !newName.equalsIgnoreCase(currentName)) {
        startRename(path, newName);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      Log.v("RENAME_ERROR", "Err:" + exception.getMessage());
      ToastHelper.showError(this, "Some error occurs");
    }
  }

  /**
   * Chooses the rename route by storage root. For /storage/ABCD-1234/Movies/a.mp4 the root name is
   * ABCD-1234; when it equals storageRoot, ignoring case, the file is renamed through the document
   * tree, otherwise directly with File.renameTo. If storageRoot is unset, equalsIgnoreCase gets
   * null, returns false, and the direct route is taken.
   */
  public final void startRename(String path, String newName) {
    String rootName = resolveStorageRootName(path);
    if (rootName.equalsIgnoreCase(storageRoot)) {
      renameOnStorage(path, newName);
    } else {
      renameViaFallback(path, newName);
    }
  }

  /**
   * Returns the third '/'-separated segment of the canonical parent folder:
   * /storage/ABCD-1234/Movies splits into '', storage, ABCD-1234, Movies, giving ABCD-1234.
   * hideVideosSecure passes a folder, whose parent is one level higher, yet /storage/ABCD-1234
   * still yields ABCD-1234. On IOException the previous call's value is returned, and a parent
   * with fewer than three segments throws ArrayIndexOutOfBoundsException to the caller.
   */
  public String resolveStorageRootName(String path) {
    try {
      String parent = new File(path).getCanonicalFile().getParent();
      String[] parts = parent.split(Pattern.quote("/"));
      pathRootName = parts[2];
    } catch (IOException ioException) {
      ioException.printStackTrace();
    }
    return pathRootName;
  }

  /**
   * Saves the path and name first so handleSdcardUri can finish the rename after a grant. With a
   * matching persisted grant, the saved SD card tree URI is used at once; otherwise the rename is
   * marked as waiting and the hint dialog appears.
   */
  public final void renameOnStorage(String path, String newName) {
    sourcePath = path;
    this.newName = newName;
    if (hasStoredPermission()) {
      String sdCardUri = prefs.getSdCardUri();
      Uri documentUri = Uri.parse(sdCardUri);
      renameWithUri(documentUri, path, newName);
    } else {
      awaitingRenamePermission = true;
      requestSdcardPermission();
    }
  }

  /**
   * Only the first persisted grant is tried, and only when it equals the saved SD card URI.
   * Otherwise the hint dialog appears, as for a rename; deleteSelected then keeps the selection,
   * which handleSdcardUri deletes after the picker returns.
   */
  public final void deleteWithPermission(String deviceVideoPath) {
    filePath = deviceVideoPath;
    List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
    if (permissions.size() > 0 && isStoredUriMatch(permissions)) {
      Uri uri = permissions.get(0).getUri();
      deleteWithDocument(this, uri, filePath);
    } else {
      awaitingDeletePermission = true;
      showSdcardHintDialog();
    }
  }

  /**
   * Same grant rules as deleteWithPermission. The items are kept in pendingLockList, which
   * handleSdcardUri locks after a grant.
   */
  public final void lockWithPermission(ArrayList<VideoItem> items) {
    List<UriPermission> permissions = getContentResolver().getPersistedUriPermissions();
    if (permissions.size() > 0 && isStoredUriMatch(permissions)) {
      Uri uri = permissions.get(0).getUri();
      lockWithSdcard(items, uri);
    } else {
      awaitingLockPermission = true;
      pendingLockList = new ArrayList<>(items);
      showSdcardHintDialog();
    }
  }

  /**
   * Hides a list of videos. The storage root is taken from the first item's folder only, and the
   * whole list follows one route: a match with storageRoot goes to lockWithPermission, and
   * anything else is hidden file by file with hideFile. An empty or null list only clears
   * pendingMoveList.
   */
  public final void hideVideosSecure(ArrayList<VideoItem> hideVideos) {
    pendingMoveList.clear();
    if (hideVideos != null && !hideVideos.isEmpty()) {
      parentFolder = String.valueOf(new File(hideVideos.get(0).getPath()).getParentFile());
      if (resolveStorageRootName(parentFolder).equalsIgnoreCase(storageRoot)) {
        lockWithPermission(hideVideos);
        return;
      }
      // For each success the old path is rescanned, a locked entry with the new dot path and the
      // parsed duration is added to the prefs list, and a delayed removal is scheduled; a failed
      // rename is skipped without a message.
      for (int i = 0; i < hideVideos.size(); i++) {
        VideoItem videoItem = hideVideos.get(i);
        File mediaFile = new File(videoItem.getPath());
        boolean lockSuccessful = hideFile(mediaFile);
        if (lockSuccessful) {
          pendingMoveList.add(videoItem);
          mediaHelper.scanFile(hideVideos.get(i).getPath(), this);
          VideoItem dbEntry = new VideoItem();
          dbEntry.setDuration(Long.parseLong(hideVideos.get(i).getDuration()));
          dbEntry.setPath(newPath);
          dbEntry.setName(new File(newPath).getName());
          // The locked list is read fresh from prefs before each append and saved straight back,
          // so the stored list gains one entry per hidden file.
          hiddenList.clear();
          hiddenList = prefs.getLockedVideos();
          hiddenList.add(dbEntry);
          prefs.setLockedVideos(hiddenList);
          progressBar.setVisibility(View.VISIBLE);
          // Each success schedules refreshAfterLock with the same pendingMoveList object, so every
          // scheduled run sees all items hidden so far.
          refreshAfterLock(pendingMoveList);
          ToastHelper.showSnackbar(HDMXPlayerVideoList.this, recyclerView, "Videos is Locked, watch in at private folder");
        }
      }
    }
  }

  /**
   * With hideRequested set, the selection is replaced by the single item at position before
   * hiding; otherwise a non-empty selection is hidden as it is. Exceptions are only logged.
   */
  public final void lockAtPosition(int position) {
    try {
      if (hideRequested) {
        hideRequested = false;
        if (selectedVideos != null) {
          selectedVideos.clear();
          selectedVideos.add(videoItems.get(position));
          hideVideosSecure(selectedVideos);
        }
      } else if (selectedVideos != null && !selectedVideos.isEmpty()) {
        hideVideosSecure(selectedVideos);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Locks each item through the granted document tree: the tree is walked from its root, and when
   * the file's document is found, lockFile renames it. Durations are parsed with Integer.parseInt
   * here, so they must fit in an int.
   */
  public final void lockWithSdcard(ArrayList<VideoItem> items, Uri uri) {
    for (int i = 0; i < items.size(); i++) {
      DocumentFile sdCardDocument = DocumentFile.fromTreeUri(this, uri);
      File file = new File(items.get(i).getPath());
      int duration = Integer.parseInt(items.get(i).getDuration());
      // Walk the document tree along the path segments below the storage root
      String[] filePathParts = file.getPath().split("\\/");
      // The path /storage/ABCD-1234/Movies/a.mp4 splits into '', storage, ABCD-1234, Movies,
      // a.mp4; starting at index 3 visits Movies and then a.mp4, so the granted tree must be the
      // storage root. A segment that is not found leaves null, and the item is skipped.
      for (int j = 3; j < filePathParts.length; j++) {
        if (sdCardDocument != null) {
          sdCardDocument = sdCardDocument.findFile(filePathParts[j]);
        }
      }
      if (sdCardDocument != null) {
        pendingMoveList.addAll(items);
        lockFile(new File(items.get(i).getPath()), sdCardDocument, items.get(i).getPath(), duration);
      }
    }
  }

  /**
   * Hiding renames the file within its own folder to a dot-prefixed name. For example,
   * ".../Movies/a.mp4" becomes ".../Movies/.a.mp4". The new path is left in newPath for the
   * caller, which stores it in the locked list. An existing file of that name is kept: false.
   */
  public boolean hideFile(File file) {
    File dest = null;
    if (file.exists()) {
      String parentFolder = file.getParent();
      String fileName = file.getName();
      dest = new File(parentFolder, "." + fileName);
      newPath = dest.getPath();
    }
    boolean result = !dest.exists() && file.renameTo(dest);
    return result;
  }

  /**
   * Renames the document found by lockWithSdcard to the dot-prefixed name in its own folder,
   * passing only the last path segment, since DocumentFile.renameTo takes a display name. On
   * success the locked entry is saved to prefs and the screen is rebuilt from disk in order:
   * folder videos, then rows, then layout, each step reading what the previous one produced.
   */
  public final void lockFile(File srcFile, DocumentFile sdCardDocument, String path, int duration) {
    String parentPath = srcFile.getParent();
    String name = srcFile.getName();
    File destFile = new File(parentPath, "." + name);
    newPath = destFile.getPath();
    // For /storage/ABCD-1234/Movies/a.mp4 this gives .a.mp4.
    String newFileName = newPath.substring(newPath.lastIndexOf("/") + 1);
    boolean result = sdCardDocument.renameTo(newFileName);
    if (result) {
      mediaHelper.scanFile(path, this);
      VideoItem item = new VideoItem();
      item.setDuration(duration);
      item.setPath(newPath);
      item.setName(new File(newPath).getName());
      hiddenList.clear();
      hiddenList = prefs.getLockedVideos();
      hiddenList.add(item);
      prefs.setLockedVideos(hiddenList);
      reloadFolderVideos();
      reloadVideoItems();
      rebuildLayout();
      adapter.refresh();
      ToastHelper.showSnackbar(this, selectedCountText, "Video is locked");
    }
  }

  /**
   * Waits 1000 ms on the calling thread's looper, then removes the given items from the adapter
   * and from allVideos and hides the progress bar the caller showed.
   */
  public void refreshAfterLock(final ArrayList<VideoItem> list) {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        adapter.removeItems(list);
        allVideos.removeAll(list);
        progressBar.setVisibility(View.GONE);
      }
    }, 1000);
  }

  /**
   * Deletes a file directly. On success the whole selection is removed from the adapter and from
   * allVideos; when File.delete returns false, the SD card route in deleteWithPermission is tried.
   * A missing path or a directory is left alone, and exceptions are only logged.
   */
  public final void deleteVideoFile(String path) {
    try {
      File file = new File(path);
      if (file.exists() && !file.isDirectory()) {
        boolean deleted = file.delete();
        if (deleted) {
          mediaHelper.scanFile(path, this);
          adapter.removeItems(selectedVideos);
          allVideos.removeAll(selectedVideos);
        } else {
          deleteWithPermission(path);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Delete runs deleteSelected, and Cancel clears the selection. The dialog is left cancelable, so
   * closing it by back press keeps the selection.
   */
  public final void showDeleteConfirmDialog() {
    AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
    builder.setTitle(R.string.delete_dialog);
    builder.setMessage(R.string.delete_message);
    AlertDialog.Builder withDel =
            builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface,
                            int which) {
          deleteSelected();
        }
      });
    AlertDialog.Builder withCancel =
            withDel.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface,
                            int which) {
          clearSelection();
        }
      });
    AlertDialog dialog =
            withCancel.create();
    dialog.show();
  }

  /**
   * Deletes the selected files one by one. An empty selection shows a toast and still leaves
   * selection mode.
   */
  @SuppressLint("WrongConstant")
  public final void deleteSelected() {
    if (selectedVideos.isEmpty()) {
      Toast.makeText(this, "No video selected, no video delete",
              Toast.LENGTH_SHORT).show();
    } else {
      // The flag is reset first so that a value left from an earlier attempt cannot stop the loop;
      // deleteWithPermission sets it when a file needs the SD card grant.
      awaitingDeletePermission = false;
      for (int x = 0; x < selectedVideos.size(); x++) {
        String path = selectedVideos.get(x).getPath();
        deleteVideoFile(path);
        if (awaitingDeletePermission) {
          // The selection waits for the SD card grant; handleSdcardUri deletes it all.
          return;
        }
      }
    }
    clearSelection();
  }

  /**
   * Returns the screen to normal mode: empty selection, zero counter text, normal toolbar shown,
   * action bar hidden and rows redrawn.
   */
  public final void clearSelection() {
    selectedVideos.clear();
    selectedCount = 0;
    updateSelectionCount(selectedCount);
    isSelectionMode = false;
    toolbarBar.setVisibility(View.VISIBLE);
    actionModeBar.setVisibility(View.GONE);
    adapter.refresh();
  }

  /**
   * Converts grid video rows (type 4) to list rows (type 1); header rows keep their types.
   */
  public void markListItems() {
    for (int i = 0; i < videoItems.size(); i++) {
      VideoItem item = videoItems.get(i);
      if (item.getViewType() == 4) {
        item.setViewType(1);
      }
    }
  }

  /**
   * Converts list video rows (type 1) to grid rows (type 4); header rows keep their types.
   */
  public void markGridItems() {
    for (int i = 0; i < videoItems.size(); i++) {
      VideoItem item = videoItems.get(i);
      if (item.getViewType() == 1) {
        item.setViewType(4);
      }
    }
  }

  /**
   * viewMode is loaded in initData and kept with prefs by the toggle button; the grid branch also
   * sets the toggle icon. The list branch leaves item types as they are.
   */
  public final void rebuildLayout() {
    if (viewMode == 1) {
      insertGridHeaders();
      markGridItems();
      viewToggleButton.setImageResource(R.drawable.ic_view_grid);
      // A new adapter is made on each rebuild over the same videoItems list; its boolean argument
      // is true in list mode and false in grid mode.
      adapter = new VideoListAdapter(videoItems, this, false);
      GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          int type = adapter.getSpanType(position);
          return (type == 2 || type == 3) ? 3 : 1;
        }
      });
      gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
      recyclerView.setLayoutManager(gridLayoutManager);
    } else if (viewMode == 0) {
      insertListHeaders();
      adapter = new VideoListAdapter(videoItems, this, true);
      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
    }
    // The cache size equals the row count, so off-screen row views up to that number are kept
    // instead of being rebound while scrolling.
    recyclerView.setItemViewCacheSize(videoItems.size());
    recyclerView.setAdapter(adapter);
    // Row clicks from the new adapter are sent back to this activity.
    adapter.setItemClickListener(this);
  }

  /**
   * Inserts list headers: a recent header of type 2 after the first video, then section headers of
   * type 3. Six videos v0 to v5 become v0, H2, v1, v2, H3, v3, v4, v5, and longer lists get a
   * further section header after each four videos. Old headers are removed first, and a list of
   * one row or fewer gets none.
   */
  public final void insertListHeaders() {
    removeHeaders();
    if (videoItems != null && videoItems.size() > 1) {
      int count = 0;
      for (int i = 0; i < videoItems.size(); i++) {
        if (i == 1) {
          VideoItem recentHeader = new VideoItem();
          recentHeader.setViewType(2);
          videoItems.add(1, recentHeader);
        }
        count++;
        if (count == 5) {
          sectionCount++;
          VideoItem sectionHeader = new VideoItem();
          sectionHeader.setViewType(3);
          videoItems.add(i, sectionHeader);
          count = 0;
        }
      }
    }
  }

  /**
   * Grid counterpart of insertListHeaders, with groups sized to rows of three: three videos, the
   * recent header, six videos, a section header, then nine videos per section. Header rows span
   * the full width, so each group starts a new grid row.
   */
  public final void insertGridHeaders() {
    removeHeaders();
    if (videoItems != null && videoItems.size() > 1) {
      // The first section holds one item more than the following ones
      boolean firstMark = true;
      int count = 0;
      for (int i = 0; i < videoItems.size(); i++) {
        if (i == 3) {
          VideoItem recentHeader = new VideoItem();
          recentHeader.setViewType(2);
          videoItems.add(3, recentHeader);
        }
        count++;
        if (firstMark) {
          if (count == 11) {
            sectionCount++;
            VideoItem sectionHeader = new VideoItem();
            sectionHeader.setViewType(3);
            videoItems.add(i, sectionHeader);
            firstMark = false;
            count = 0;
          }
        } else if (count == 10) {
          sectionCount++;
          VideoItem sectionHeader = new VideoItem();
          sectionHeader.setViewType(3);
          videoItems.add(i, sectionHeader);
          count = 0;
        }
      }
    }
  }

  /**
   * Removes each type 2 and type 3 row in place; the index advances only when nothing was removed,
   * so two adjacent headers are both taken out. Any exception shows a short toast.
   */
  @SuppressLint("WrongConstant")
  public final void removeHeaders() {
    try {
      if (videoItems != null && videoItems.size() > 1) {
        for (int i = 0; i < videoItems.size(); ) {
          if (videoItems.get(i).getViewType() == 2) {
            videoItems.remove(i);
          } else if (videoItems.get(i).getViewType() == 3) {
            videoItems.remove(i);
          } else {
            i++;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(this, "some error remove", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * A long press only enters selection mode; the pressed row is not added to the selection.
   */
  @Override
  public void onItemLongClick(View view, int position) {
    enterSelectionMode();
  }

  /**
   * Swaps in the action-mode bar and redraws the rows; any failure shows the error toast.
   */
  public final void enterSelectionMode() {
    try {
      isSelectionMode = true;
      toolbarBar.setVisibility(View.GONE);
      actionModeBar.setVisibility(View.VISIBLE);
      adapter.refresh();
    } catch (Exception e) {
      e.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  public final void doNothing() {
  }

  /**
   * The box's state after the tap decides the change: checked adds the row at position to
   * selectedVideos, unchecked removes it, and the counter moves by one either way.
   */
  public void onItemChecked(View view, int position) {
    CheckBox checkBox = (CheckBox) view;
    if (checkBox.isChecked()) {
      selectedVideos.add(videoItems.get(position));
      selectedCount++;
      updateSelectionCount(selectedCount);
    } else {
      selectedVideos.remove(videoItems.get(position));
      selectedCount--;
      updateSelectionCount(selectedCount);
    }
  }

  /**
   * Zero uses the zero_item string; other counts go through MessageFormat, so 3 reads '3 items
   * selected', and large counts get the locale's digit grouping, such as 1,200 in English.
   */
  public void updateSelectionCount(int count) {
    if (count == 0) {
      selectedCountText.setText(R.string.zero_item);
    } else {
      selectedCountText.setText(MessageFormat.format(
              "{0} items selected", count));
    }
  }

  /**
   * Handles the items of both popup menus; an unknown id returns false, so the click is not
   * consumed.
   */
  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    int id = menuItem.getItemId();
    if (id == R.id.action_list_select) {
      enterSelectionMode();
      return true;
    } else if (id == R.id.action_list_action_share) {
      shareSelected();
      return true;
    } else if (id == R.id.action_list_action_properties) {
      showSelectionProperties();
      return true;
    }
    return false;
  }

  /**
   * Called from onResume when the player's exitFlag is 1. With back-stack entries in adManager,
   * one entry is popped instead. Otherwise a rate dialog opens with its close icon hidden; tapping
   * the rate area stores rate in the MyPref preferences and opens the app's store listing, falling
   * back to a web page when no app handles the market scheme.
   */
  public void showRateDialog(final Activity activity) {
    try {
      if (adManager != null && adManager.getBackStackEntryCount() > 0) {
        adManager.popBackStack();
      } else {
        final Dialog rateDialog = new Dialog(activity);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(true);
        rateDialog.setContentView(R.layout.rattttt_dialog);
        SharedPreferences prefs = getSharedPreferences("MyPref",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        ImageView closeButton = rateDialog.findViewById(R.id.exit);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });
        LinearLayout rateLayout = rateDialog.findViewById(R.id.rate_layout);
        rateLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            editor.putString("rate", "hi");
            editor.commit();
            final String packageName = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
              startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
              startActivity(
                      new Intent(Intent.ACTION_VIEW,
                              Uri.parse("http://play.google.com/store/apps/details?id=" +
                                      packageName)));
            }
          }
        });
        rateDialog.show();
        // The preference is read after the dialog is shown, so once rate has been saved, any later
        // showing finishes this activity at once.
        String status = prefs.getString("rate", null);
        if (status != null) {
          finish();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(activity, "test  " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * One selected video shows the single-video dialog with name, location, date and size. Two or
   * more show the count and the byte sizes summed from File.length, so files of 1,000,000 and
   * 500,000 bytes pass 1,500,000 to Formatter. No selection shows a snackbar.
   */
  public final void showSelectionProperties() {
    try {
      if (selectedVideos != null && !selectedVideos.isEmpty()) {
        if (selectedVideos.size() < 2) {
          String[] videoInfo = new String[4];
          String name = new File(selectedVideos.get(0).getPath()).getName();
          String size = formatFileSize(selectedVideos.get(0).getPath());
          String location = getAbsolutePathOf(selectedVideos.get(0).getPath());
          String modified = formatModifiedDate(selectedVideos.get(0).getPath());
          videoInfo[0] = name;
          videoInfo[1] = location;
          videoInfo[2] = modified;
          videoInfo[3] = size;
          showPropertiesDialog(videoInfo);
        } else {
          String[] multiInfo = new String[2];
          long totalSize = 0;
          for (int i = 0; i < selectedVideos.size(); i++) {
            String path = selectedVideos.get(i).getPath();
            long fileSize = new File(path).length();
            totalSize += fileSize;
          }
          multiInfo[0] = String.valueOf(selectedVideos.size());
          multiInfo[1] = Formatter.formatFileSize(this, totalSize);
          showMultiPropertiesDialog(multiInfo);
        }
      } else {
        ToastHelper.showSnackbar(this, recyclerView, "No Video Selected");
      }
    } catch (NumberFormatException numberFormatException) {
      numberFormatException.printStackTrace();
      ToastHelper.showError(this, getString(R.string.some_error));
    }
  }

  public final String formatFileSize(String filePath) {
    // A missing file has length 0.
    return Formatter.formatFileSize(
            this, new File(filePath).length());
  }

  public final String getAbsolutePathOf(String filePath) {
    return new File(filePath).getAbsolutePath();
  }

  /**
   * Formats lastModified with the default locale's date style; a missing file reports time 0.
   */
  public final String formatModifiedDate(String filePath) {
    String dateString = DateFormat.getDateInstance().format(
            new Date(new File(filePath).lastModified()));
    return dateString;
  }

  /**
   * Same detach-and-reuse of propertiesView as showPropertiesDialog, with the multi section
   * visible.
   */
  public final void showMultiPropertiesDialog(String[] properties) {
    fillMultiPropertiesViews(properties);
    AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
    if (propertiesView.getParent() != null) {
      ((ViewGroup) propertiesView.getParent()).removeView(propertiesView);
    }
    builder.setView(propertiesView);
    AlertDialog.Builder withOk =
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          multiPropDialog.dismiss();
        }
      });
    multiPropDialog = withOk.create();
    multiPropDialog.show();
  }

  /**
   * Setup order matters: views are bound before data, storageRoot is known before any rename or
   * lock, folderVideos is filled before rows are built, and rebuildLayout creates the adapter the
   * click handlers use. An exception at any step skips the remaining steps and shows an error
   * toast.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hdmxplayeractivity_video_list);
    isCreated = true;
    try {
      setupToolbar();
      bindViews();
      initData();
      resolveStorage();
      setupMoreButton();
      handleIncomingFolder();
      reloadVideoItems();
      rebuildLayout();
      setupClickListeners();
    } catch (Exception e) {
      e.printStackTrace();
      ToastHelper.showError(this, "Some Error Occurs");
    }
  }

  /**
   * If storage is not ready, storageRoot stays unset and every root comparison falls to the direct
   * File route. For a first path /storage/ABCD-1234 the split gives '', storage, ABCD-1234, so
   * storageRoot is ABCD-1234.
   */
  public void resolveStorage() {
    if (ToastHelper.isStorageReady(this)) {
      String[] storages =
              HDMXPlayerMainActivity.getExternalStoragePaths(this);
      storageRoot = storages[0].split(Pattern.quote("/"))[2];
    }
  }

  /**
   * Copies the element references, so header rows inserted into videoItems later do not reach
   * allVideos.
   */
  public final void cacheAllVideos(ArrayList<VideoItem> videos) {
    allVideos.clear();
    allVideos.addAll(videos);
  }

  @SuppressLint("MissingSuperCall")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from the tree picker are handled. A tree SdCardChecker does not accept as an
    // SD card reopens the picker.
    if (resultCode == Activity.RESULT_OK && requestCode == FOLDER_PICKER_REQUEST && data != null) {
      Uri treeUri = data.getData();
      if (treeUri != null) {
        if (new SdCardChecker().isSdCardUri(treeUri)) {
          // The URI is saved to prefs before handleSdcardUri runs, because a waiting rename reads
          // it back from prefs.
          persistUri(data);
          handleSdcardUri(treeUri);
        } else {
          openFolderPicker();
          ToastHelper.showSnackbar(this, recyclerView, "please select SDCARD");
        }
      }
    } else if (requestCode == FOLDER_PICKER_REQUEST) {
      awaitingDeletePermission = awaitingLockPermission = awaitingRenamePermission = false;
    }
  }

  /**
   * Only shows the hint dialog; the picker opens when the user confirms.
   */
  public final void requestSdcardPermission() {
    showSdcardHintDialog();
  }

  /**
   * Resumes the operation waiting for this grant; the first flag found true wins and is cleared
   * before the work. A waiting delete removes each selected file through the tree and then clears
   * the selection, a waiting lock uses pendingLockList, and a waiting rename uses the saved path
   * and name with the tree URI from prefs.
   */
  public final void handleSdcardUri(Uri uri) {
    if (awaitingDeletePermission) {
      awaitingDeletePermission = false;
      for (VideoItem item : selectedVideos) {
        deleteWithDocument(this, uri, item.getPath());
      }
      clearSelection();
    } else if (awaitingLockPermission) {
      awaitingLockPermission = false;
      lockWithSdcard(pendingLockList, uri);
    } else if (awaitingRenamePermission) {
      awaitingRenamePermission = false;
      renameWithUri(Uri.parse(prefs.getSdCardUri()), sourcePath, newName);
    }
  }

  /**
   * Stores the tree URI in prefs and asks the ContentResolver to keep read and write access across
   * restarts, which is what getPersistedUriPermissions later lists.
   */
  public final void persistUri(Intent intent) {
    Uri treeUri = intent.getData();
    prefs.setSdCardUri(treeUri.toString());
    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  }

  /**
   * Compares only the first persisted grant with the saved SD card URI string; the list must not
   * be empty, which each caller checks before calling.
   */
  public boolean isStoredUriMatch(List<UriPermission> perms) {
    Uri permUri = perms.get(0).getUri();
    String uriString = permUri.toString();
    String sdCardUri = prefs.getSdCardUri();
    return uriString.equals(sdCardUri);
  }

  /**
   * Opens the system tree picker; its result returns to onActivityResult under
   * FOLDER_PICKER_REQUEST.
   */
  public final void openFolderPicker() {
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    startActivityForResult(intent, FOLDER_PICKER_REQUEST);
  }

  /**
   * True when a persisted grant exists and the first one equals the saved SD card URI.
   */
  public final boolean hasStoredPermission(){
    List<UriPermission> permissionList = getContentResolver().getPersistedUriPermissions();
    return permissionList.size() > 0 && isStoredUriMatch(permissionList);
  }

  /**
   * Walks the tree from the granted root along the path segments from index 3, as lockWithSdcard
   * does; when the file's document is not found, nothing happens and no message is shown.
   */
  public final void renameWithUri(Uri uri, String path, String newName) {
    DocumentFile sdCardDocument = DocumentFile.fromTreeUri(this, uri);
    File srcFile = new File(path);
    String[] filePathParts = srcFile.getPath().split("\\/");
    for (int j = 3; j < filePathParts.length; j++) {
      if (sdCardDocument != null) {
        sdCardDocument = sdCardDocument.findFile(filePathParts[j]);
      }
    }
    if (sdCardDocument != null) {
      renameViaDocument(sdCardDocument, path, newName);
    }
  }

  /**
   * Renames the document to the new name plus the old extension, then rescans the new path and
   * reloads the screen after a delay; a failed rename shows no message.
   */
  public final void renameViaDocument(DocumentFile sdCardDocument, String path, String newName) {
    File renamedFile = buildRenamedFile(sdCardDocument, path, newName);
    String fileName = renamedFile.getName();
    boolean result = sdCardDocument.renameTo(fileName);
    if (result) {
      mediaHelper.scanFile(renamedFile.getAbsolutePath(), this);
      progressBar.setVisibility(View.VISIBLE);
      refreshAfterRename();
    }
  }

  /**
   * On success the new path held in renamedFile is rescanned and the screen reloads after a delay;
   * on failure a snackbar is shown.
   */
  public final void renameViaFallback(String path, String newName) {
    boolean result = performRename(path, newName);
    if (result) {
      mediaHelper.scanFile(renamedFile.getAbsolutePath(), this);
      progressBar.setVisibility(View.VISIBLE);
      refreshAfterRename();
    } else {
      ToastHelper.showSnackbar(this, recyclerView, "Some error occurs");
    }
  }

  /**
   * The extension is whatever follows the last dot of the path. For
   * /storage/ABCD-1234/Movies/clip.final.mp4 and the name trip, the result is
   * /storage/ABCD-1234/Movies/trip.mp4, also stored in renamedFile.
   */
  public final File buildRenamedFile(DocumentFile sdCardDocument, String path, String newName) {
    String extension = path.split("\\.")[path.split("\\.").length - 1];
    File srcFile = new File(path);
    String parentPath = srcFile.getParent();
    return renamedFile = new File(parentPath, newName + "." + extension);
  }

  /**
   * renamedFile is reassigned only when the source exists; otherwise its previous value is used.
   * An existing file of the new name is kept: false is returned.
   */
  public final boolean performRename(String path, String newName) {
    String extension = path.split("\\.")[path.split("\\.").length - 1];
    File srcFile = new File(path);
    String fileName = newName + "." + extension;
    if (srcFile.exists()) {
      renamedFile = new File(srcFile.getParent(), fileName);
    }
    return !renamedFile.exists() && srcFile.renameTo(renamedFile);
  }

  /**
   * Waits 1000 ms, then rebuilds everything from disk in the order folder videos, rows, layout,
   * refreshes, hides the progress bar the caller showed and confirms with a snackbar.
   */
  public void refreshAfterRename() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        reloadFolderVideos();
        reloadVideoItems();
        rebuildLayout();
        adapter.refresh();
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSnackbar(HDMXPlayerVideoList.this, recyclerView, "Video is Renamed");
      }
    }, 1000);
  }

  /**
   * Deletes one file through the granted tree, found by the same segment walk from index 3. On
   * success the whole selection is removed from the adapter and allVideos, and the snackbar
   * reports the selection size; a file not found or a failed delete shows nothing.
   */
  public void deleteWithDocument(Context context, Uri uri, String path) {
    DocumentFile sdCardDocument = DocumentFile.fromTreeUri(
            context, uri);
    File vFile = new File(path);
    String[] filePathParts = vFile.getPath().split("\\/");
    for (int j = 3; j < filePathParts.length; j++) {
      if (sdCardDocument != null) {
        sdCardDocument = sdCardDocument.findFile(
                filePathParts[j]);
      }
    }
    if (sdCardDocument != null) {
      boolean result = sdCardDocument.delete();
      if (result) {
        mediaHelper.scanFile(path, this);
        adapter.removeItems(selectedVideos);
        allVideos.removeAll(selectedVideos);
        ToastHelper.showSnackbar(this, recyclerView, selectedVideos.size() + " video is Deleted");
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * exitFlag is a static value of the player activity; while it is 1, the rate dialog comes up
   * each time this screen resumes. isCreated, set in onCreate, is cleared on the first resume.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (HDMXPlayerPlayer.exitFlag == 1) {
      showRateDialog(this);
    }
    if (isCreated) {
      isCreated = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * The toolbar's back icon routes here as well.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
