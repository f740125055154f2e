/*
 * PIN input that reports the PIN to a listener when the text reaches a set length, and turns red
 * on error until the next edit.
 */
package com.velratra.player.hdplayer.playit.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PIN field of the private folder. Once the text reaches the PIN length (android:maxLength, 4 when
 * unset) it hands the PIN to its listener. setError(true) turns the text red until the text changes.
 */
public class HDMXPlayerLockEditText extends AppCompatEditText {
    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private OnPinEnteredListener pinListener;
    private final int pinLength;
    private final ColorStateList normalColors;

    public HDMXPlayerLockEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The length comes from the android:maxLength attribute, read as an int. It is 4 when the
        // layout does not set it.
        pinLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
        // Keeps the layout's colours so setError(false) can restore them after the red error
        // colour.
        normalColors = getTextColors();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the error colour, whether or not the PIN is complete.
                setError(false);
                // Reports only at exactly pinLength characters. With a length of 4, the fourth
                // digit triggers the callback.
                if (pinListener != null && s.length() == pinLength) {
                    pinListener.onPinEntered(s);
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        pinListener = listener;
    }

    public void setError(boolean error) {
        setTextColor(error ? ColorStateList.valueOf(Color.RED) : normalColors);
    }
}
