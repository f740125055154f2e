package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velratra.player.hdplayer.playit.R;

/**
 * Options of one video of the private list. Arguments: FROM, name (the title) and click_position.
 * A tap reports "<option tag>_<FROM>" (e.g. "unlock_private") and the position to the host activity.
 */
public class VideoOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    public interface Listener {
        void onMenuAction(String action, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayersheet_video_options, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_name)).setText(getArguments().getString("name"));
        view.findViewById(R.id.tv_sheet_unlock).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_properties).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        ((Listener) requireActivity()).onMenuAction(view.getTag() + "_" + getArguments().getString("FROM"), getArguments().getInt("click_position"));
    }
}
