package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path behind the Uri of a VIEW intent: the path of a file: Uri, or the data
 * column of a content: Uri. Gives the Uri itself when the provider has no path for it.
 */
public class PathResolver {
    public static String resolve(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0)
                path = cursor.getString(0);
            cursor.close();
        }
        return path != null ? path : uri.toString();
    }
}
