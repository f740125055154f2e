/*
 * Builds the settings view, sets each control from AppPreferences, then attaches listeners that
 * write every later change straight back. Both radio groups map stored strings to buttons through
 * view tags: the stored value finds its button with findViewWithTag, and a newly checked id is
 * turned back into its tag. Each control is set before its listener is attached, so opening the
 * screen writes nothing.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.velratra.player.hdplayer.playit.R;

/**
 * The settings screen opened from the main menu. It writes the preferences the player reads:
 * resume mode, orientation setting and keep-open. Each radio button's tag is the stored value.
 */
public class SettingsFragment extends Fragment {
    public AppPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayerfragment_settings, container, false);
        preferences = new AppPreferences(getContext());
        RadioGroup resumeGroup = view.findViewById(R.id.rg_settings_resume);
        // A button tagged with the stored mode must exist; with no match findViewWithTag returns
        // null and getId throws.
        resumeGroup.check(resumeGroup.findViewWithTag(preferences.getResumeMode()).getId());
        resumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is the text that gets stored, e.g. the button tagged "start" stores
                // "start".
                preferences.setResumeMode((String) group.findViewById(checkedId).getTag());
            }
        });
        RadioGroup orientationGroup = view.findViewById(R.id.rg_settings_orientation);
        // Same tag lookup as the resume group, so the stored orientation must equal one button's
        // tag.
        orientationGroup.check(orientationGroup.findViewWithTag(preferences.getOrientationSetting()).getId());
        orientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.setOrientationSetting((String) group.findViewById(checkedId).getTag());
            }
        });
        CheckBox keepOpenBox = view.findViewById(R.id.cb_settings_keep_open);
        // Set before the listener below exists, so this initial check does not call setKeepOpen.
        keepOpenBox.setChecked(preferences.shouldKeepOpen());
        keepOpenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                preferences.setKeepOpen(isChecked);
            }
        });
        return view;
    }
}
