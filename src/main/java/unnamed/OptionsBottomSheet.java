package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velratra.player.hdplayer.playit.R;

import java.io.File;

/**
 * Options of one video of the video list. Each row carries its action as its tag; a tap reports the
 * action with click_position to the host activity and closes the sheet.
 */
public class OptionsBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface OptionListener {
        void onOptionSelected(String action, int position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayersheet_video_list, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(new File(getArguments().getString("name")).getName());
        for (int id : new int[]{R.id.tv_sheet_hide, R.id.tv_sheet_properties, R.id.tv_sheet_rename, R.id.tv_sheet_share}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        ((OptionListener) getActivity()).onOptionSelected((String) view.getTag(), getArguments().getInt("click_position"));
        dismiss();
    }
}
