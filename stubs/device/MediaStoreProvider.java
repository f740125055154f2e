// Stands in for the device's MediaStore provider (authority "media"), which Robolectric lacks:
// its video rows are computed from the real video files under external storage on each query.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "bucket_display_name"};
    static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "mov", "avi");

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * All videos, or the one row of content://media/external/video/media/ID. Hidden files and
     * folders (".name") are left out, as the media scanner does.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        for (File dir : getContext().getExternalFilesDirs(null)) {
            collect(new File(dir.getPath().split("/Android/")[0]), videos);
        }
        videos.sort(null);
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        long single = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : 0;
        for (int i = 0; i < videos.size(); i++) {
            if (single == 0 || single == i + 1) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                File file = videos.get(i);
                String name = file.getName();
                Object[] values = {i + 1, file.getPath(), name, file.getParentFile().getName()};
                for (int c = 0; c < COLUMNS.length; c++) {
                    row.add(COLUMNS[c], values[c]);
                }
            }
        }
        return cursor;
    }

    static void collect(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(".")) {
                continue;
            }
            if (files[i].isDirectory()) {
                collect(files[i], videos);
            } else if (VIDEO_TYPES.contains(extension(files[i].getName()))) {
                videos.add(files[i]);
            }
        }
    }

    static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
