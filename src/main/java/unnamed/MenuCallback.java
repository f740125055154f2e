package unnamed;

import android.content.Context;

/**
 * Menu hooks plus an action-mode switch. Callback reports selection changes and clicks back to the
 * caller.
 */
public interface MenuCallback {

    void onAttach(Context context, a1 menu);

    void setMode(boolean isActionMode);

    void setItemSelected(a1 menuItem, boolean isSelected);

    boolean isActive();

    boolean onCreateMenu(a1 menu, c1 inflater);

    boolean onPrepareMenu(a1 menu, c1 inflater);

    boolean onMenuItemClicked(l1 menuItem);

    void setCallback(Callback callback);

    public interface Callback {
        void onItemSelected(a1 menuItem, boolean isSelected);

        boolean onItemClicked(a1 menuItem);
    }
}
