/*
 * Queries the media store's external video table for four columns and appends one MediaFile per
 * row to the caller's list. No sort order is passed, so rows arrive in the provider's default
 * order.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import java.util.ArrayList;

public class VideoLoader {
    /**
     * Adds every video of the media store to the list: id, path, name and folder.
     */
    public void load(Context context, ArrayList<MediaFile> videos) {
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        // A null cursor leaves the list unchanged.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order above, so reordering that array changes
            // the MediaFile arguments.
            videos.add(new MediaFile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
    }
}
