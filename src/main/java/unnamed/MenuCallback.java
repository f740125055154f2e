/*
 * Declares methods for attaching to a context and menu, switching mode, changing selection,
 * creating and preparing menu items and handling submenu clicks, plus a nested Callback that
 * receives selection changes and clicks.
 */
package unnamed;

import android.content.Context;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

public interface MenuCallback {

    void onAttach(Context context, MenuBuilder menu);

    void setMode(boolean isActionMode);

    void setItemSelected(MenuBuilder menu, boolean isSelected);

    boolean isActive();

    boolean onCreateMenu(MenuBuilder menu, MenuItemImpl item);

    boolean onPrepareMenu(MenuBuilder menu, MenuItemImpl item);

    boolean onMenuItemClicked(SubMenuBuilder subMenu);

    void setCallback(Callback callback);

    /**
     * Installed through setCallback and called with the affected MenuBuilder.
     */
    public interface Callback {
        void onItemSelected(MenuBuilder menu, boolean isSelected);

        boolean onItemClicked(MenuBuilder menu);
    }
}
