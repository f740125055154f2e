/*
 * Builds an equalizer screen. The builder stores the accent colour and audio session id as
 * fragment arguments. onCreateView creates an Equalizer on that session and adds a frequency label
 * and a seek bar for each band. Moving a bar sets that band's level. The effect is released when
 * the view is destroyed, and a new one is made when the view is recreated.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velratra.player.hdplayer.playit.R;

/**
 * One seek bar per band of an Equalizer on the audio session given to the builder, tinted with
 * the accent colour.
 */
public class EqualizerFragment extends Fragment {
    public Equalizer equalizer;

    public static Builder newInstance() {
        return new Builder();
    }

    /**
     * Collects the arguments in a Bundle. build() attaches it to a new fragment so the values
     * survive fragment recreation.
     */
    public static class Builder {
        public Bundle args = new Bundle();

        public Builder setAccentColor(int accentColor) {
            args.putInt("accent_color", accentColor);
            return this;
        }

        public Builder setSessionId(int sessionId) {
            args.putInt("session_id", sessionId);
            return this;
        }

        public EqualizerFragment build() {
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        LinearLayout bands = view.findViewById(R.id.ll_equalizer_bands);
        // An accent colour that was never set reads as 0 from the arguments.
        ColorStateList accent = ColorStateList.valueOf(getArguments().getInt("accent_color"));
        ((TextView) view.findViewById(R.id.tv_equalizer_title)).setTextColor(accent);
        // Priority 0 on the session id from the arguments. A new Equalizer is made each time the
        // view is created.
        equalizer = new Equalizer(0, getArguments().getInt("session_id"));
        equalizer.setEnabled(true);
        final short minLevel = equalizer.getBandLevelRange()[0];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short b = band;
            TextView frequency = new TextView(getContext());
            // getCenterFreq gives milliHertz, so dividing by 1000 shows Hertz; e.g. 60000 becomes
            // 60.
            frequency.setText(getString(R.string.equalizer_band_hz, equalizer.getCenterFreq(band) / 1000));
            SeekBar level = new SeekBar(getContext());
            level.setProgressTintList(accent);
            level.setThumbTintList(accent);
            // Seek bars start at 0, so the level range is shifted by its minimum. A range of
            // [-1500, 1500] millibels gives max 3000.
            level.setMax(equalizer.getBandLevelRange()[1] - minLevel);
            // The effect is new, so every band starts flat (level 0)
            level.setProgress(-minLevel);
            level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps the progress back to a level. With min -1500, progress 2000 sets the
                    // band to 500 millibels.
                    equalizer.setBandLevel(b, (short) (progress + minLevel));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(frequency);
            bands.addView(level);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the effect created in onCreateView.
        equalizer.release();
    }
}
