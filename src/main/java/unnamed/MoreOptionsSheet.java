/*
 * Shows folder actions in a bottom sheet. It takes the row position and title from its arguments.
 * Tapping an action passes its action key and the row to the host activity through
 * MoreOptionsListener, then dismisses the sheet.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velratra.player.hdplayer.playit.R;

/**
 * Folder options of the main screen. Arguments: "pos" (row) and "name_file" (title). A tap hands
 * the action and the row to the host activity, then closes the sheet.
 */
public class MoreOptionsSheet extends BottomSheetDialogFragment {

    public interface MoreOptionsListener {
        void onActionSelected(String action, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayersheet_main_options, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_main_title)).setText(getArguments().getString("name_file"));
        // Each text view is bound to a fixed action key that the host activity compares against.
        bindAction(view, R.id.tv_sheet_main_lock, "for_hide");
        bindAction(view, R.id.tv_sheet_main_properties, "properties_main");
        bindAction(view, R.id.tv_sheet_main_rename, "rename_main");
        bindAction(view, R.id.tv_sheet_main_delete, "delete_main");
        return view;
    }

    /**
     * The host activity must implement MoreOptionsListener, or the cast on click throws.
     */
    public final void bindAction(View sheetView, int id, final String action) {
        sheetView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MoreOptionsListener) getActivity()).onActionSelected(action, getArguments().getInt("pos"));
                // The sheet closes after the callback has run.
                dismiss();
            }
        });
    }
}
