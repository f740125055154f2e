/*
 * Stand-in for the device (not part of the app): lays the video files of a folder into Robolectric's
 * external storage, installs the stand-in media store and grants the storage permissions.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import device.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    public static void install(File videos) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File[] files = videos == null ? null : videos.listFiles(File::isFile);
        if (files != null) {
            File folder = new File(Environment.getExternalStorageDirectory(), videos.getName());
            folder.mkdirs();
            for (File file : files) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
