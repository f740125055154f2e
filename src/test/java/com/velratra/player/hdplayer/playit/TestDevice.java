package com.velratra.player.hdplayer.playit;


import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import device.ExternalStorageDocumentsProvider;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

/**
 * The stand-in device of the tests: its media store, storage permission, video files, and an SD card.
 */
public final class TestDevice {
    public static final String DOCUMENTS = "com.android.externalstorage.documents";

    /**
     * Registers the media store over external storage and grants the storage permissions.
     */
    public static void setUp() {
        try {
            host.Device.install(null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A copy of test.mp4 (3 s) at folder/name under external storage.
     */
    public static File video(String folder, String name) {
        return copy(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    /**
     * A copy of test.mp4 at dir/name.
     */
    public static File copy(File dir, String name) {
        try {
            dir.mkdirs();
            File file = new File(dir, name);
            Files.copy(Paths.get("src/test/resources/test.mp4"), file.toPath());
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mounts a removable volume, /tmp/robolectric-sdcard…, like /storage/1A2B-3C4D on a device, with
     * its documents provider, and returns its root. Robolectric's getExternalFilesDirs lists one volume,
     * the public directory's, so that becomes the SD card; external storage stays the primary volume.
     */
    public static File sdCard() {
        File root = new TempDirectory("sdcard").create("Android").getParent().toFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageRemovable(app().getExternalFilesDirs(null)[0], true);
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
        ContentProviderController.of(new ExternalStorageDocumentsProvider(root)).create(DOCUMENTS);
        return root;
    }

    /**
     * The document tree of the whole volume, persisted as the picker's grant would be.
     */
    public static Uri grantSdCard(File root) {
        Uri tree = DocumentsContract.buildTreeDocumentUri(DOCUMENTS, root.getName() + ":");
        app().getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return tree;
    }

    /**
     * Yes in the SD-card hint, and the tree picker answers with the result and the volume's tree.
     */
    public static void answerPicker(Activity activity, File root, int result) {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sdcard_hint_yes).performClick();
        Uri tree = DocumentsContract.buildTreeDocumentUri(DOCUMENTS, root.getName() + ":");
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivityForResult().intent, result, new Intent().setData(tree));
    }

    /**
     * Back on the latest dialog, which only its buttons answer.
     */
    public static void pressBackOnDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        org.junit.Assert.assertTrue(dialog.isShowing());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
