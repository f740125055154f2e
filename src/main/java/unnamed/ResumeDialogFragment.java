package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velratra.player.hdplayer.playit.R;

/**
 * Asks whether a partly watched video resumes or starts over. Its host activity gets each click
 * (resume, start over, the remember-choice box) and, once the dialog is gone, the choice made
 * ("resume", "start", or "" when it was dismissed without one).
 */
public class ResumeDialogFragment extends DialogFragment implements View.OnClickListener {
    public String choice = "";

    public interface ClickListener {
        void onClicked(View view);
    }

    public interface ResultListener {
        void onResumeChoice(String choice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume, container, false);
        ((TextView) view.findViewById(R.id.tv_title_resume_dialog)).setText(getArguments().getString("video_title"));
        view.findViewById(R.id.tv_res_resume_dialog).setOnClickListener(this);
        view.findViewById(R.id.tv_start_resume_dialog).setOnClickListener(this);
        view.findViewById(R.id.cb_resume_dialog).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        ((ClickListener) getActivity()).onClicked(view);
        if (view.getId() == R.id.tv_res_resume_dialog) {
            choice = "resume";
            dismiss();
        } else if (view.getId() == R.id.tv_start_resume_dialog) {
            choice = "start";
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((ResultListener) getActivity()).onResumeChoice(choice);
    }
}
