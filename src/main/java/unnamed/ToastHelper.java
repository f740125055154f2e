/*
 * Helpers for short messages, the soft keyboard, a removable-volume check and media rescans. None
 * keep state, so each call stands alone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.google.android.material.snackbar.Snackbar;
import java.io.File;

public class ToastHelper {

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(Context context, View anchor, String message) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * True when a removable volume (an SD card) is mounted.
     */
    public static boolean isStorageReady(Context context) {
        // getExternalFilesDirs returns one entry per volume, primary first, and an entry is null
        // while its volume is unavailable, hence the null check.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // The first removable volume that is mounted ends the search; the primary volume
                // is usually not removable, so it alone gives false.
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard whichever view in the window has focus.
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view should hold focus, or the request has no effect.
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks the media scanner to add, update or drop the file at the path.
     */
    public void scanFile(String path, Context context) {
        // Null mime types let the scanner judge the type from the extension; no completion
        // callback is wanted.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
