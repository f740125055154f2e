package unnamed;

import android.view.View;

/**
 * Callbacks of the main screen's folder rows: taps, long-presses and the checkbox.
 */
public class RecyclerHelper {

    public interface ItemListener extends ItemClickListener {
        void onFolderCheckChanged(View view, int position);
    }
}
