/*
 * Guards a private list behind a PIN kept in AppPreferences, where the string "null" marks an
 * empty slot. At startup both stored values pick one of three modes: set, confirm or enter. A
 * first entry becomes the temporary PIN and the activity relaunches itself into confirm mode,
 * where a matching entry promotes it to the real PIN. A correct PIN opens HDMXPlayerPrivateList,
 * while a wrong one keeps the current mode so the user can retry.
 */
package com.velratra.player.hdplayer.playit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velratra.player.hdplayer.playit.R;
import com.velratra.player.hdplayer.playit.customview.HDMXPlayerLockEditText;

import unnamed.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.ToastHelper;

public class HDMXPlayerPrivateFolder extends AppCompatActivity {
    public AppPreferences pinStore;
    public HDMXPlayerLockEditText pinInput;
    public ImageView backButton;
    public TextView messageText;
    public boolean settingPin;
    public boolean confirmingPin;
    /**
     * Holds the saved PIN only in enter mode and stays "null" in the other modes.
     */
    public String pendingPin = "null";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_private_folder);

        bindViews();
        initPinStore();
        initPinState();
        setBackClickListener();
        registerPinListener();

    }


    public final void initPinStore() {
        pinStore = new AppPreferences(this);
    }

    public final void bindViews() {
        pinInput = findViewById(R.id.et_private_pin);
        backButton = findViewById(R.id.img_back_privateFolder);
        messageText = findViewById(R.id.tv_private);
    }

    // "null" marks an empty slot; a new PIN is kept as a temporary PIN until it is entered again
    public final void initPinState() {

        // Example: no PIN and no temp PIN gives set mode, a saved PIN with no temp PIN gives enter
        // mode, and any temp PIN, even alongside a saved PIN, gives confirm mode.
        if (pinStore.getPin().equalsIgnoreCase("null") && pinStore.getTempPin().equalsIgnoreCase("null")) {
            settingPin = true;
            messageText.setText(R.string.set_your_pin);
        } else if (pinStore.getTempPin().equalsIgnoreCase("null")) {
            pendingPin = pinStore.getPin();

            messageText.setText(R.string.please_enter_pin);
        } else {
            confirmingPin = true;
            messageText.setText(R.string.conform_pin);
        }
    }

    public final void setBackClickListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the temporary PIN abandons a half-finished setup, so the next visit
                // starts in set mode again, or in enter mode if a PIN was already saved.
                pinStore.setTempPin("null");

                onBackPressed();
            }
        });
    }

    public final void registerPinListener() {
        try {
            pinInput.setOnPinEnteredListener(new HDMXPlayerLockEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {

                    if (settingPin) {
                        settingPin = false;
                        pinStore.setTempPin(str.toString());

                        // The first entry is not checked here; the relaunched instance sees the
                        // temp PIN and asks for it a second time.
                        restartActivity();

                    } else if (confirmingPin) {
                        // On a mismatch the temp PIN is kept, so the screen stays in confirm mode
                        // for another try.
                        if (pinStore.getTempPin().equalsIgnoreCase(str.toString())) {

                            confirmingPin = false;
                            pinStore.setTempPin("null");
                            pinStore.setPin(str.toString());

                            Context context = HDMXPlayerPrivateFolder.this;
                            ToastHelper.showError(context, context.getString(R.string.pin_is_set));

                            openPrivateList();

                        } else
                            showWrongPin();

                    } else if (!pinStore.getPin().equalsIgnoreCase("null")) {
                        // This comparison is exact, unlike the case-insensitive "null" checks.
                        if (str.toString().equals(pendingPin)) {
                            openPrivateList();
                        } else
                            showWrongPin();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showError(HDMXPlayerPrivateFolder.this, "Some Error Occurs");
        }
    }

    public final void restartActivity() {
        startActivity(new Intent(HDMXPlayerPrivateFolder.this, HDMXPlayerPrivateFolder.class));
        finish();
    }

    public final void openPrivateList() {
        // Passes FROM=private, and finishing this screen means going back from the list skips the
        // PIN prompt.
        Intent in = new Intent(HDMXPlayerPrivateFolder.this, HDMXPlayerPrivateList.class);
        in.putExtra("FROM", "private");
        startActivity(in);
        finish();
    }

    public final void showWrongPin() {

        pinInput.setError(true);
        ToastHelper.showSnackbar(HDMXPlayerPrivateFolder.this, pinInput, "WRONG PIN TRY AGAIN");
        // The wrong digits are cleared half a second later, so the error state stays visible for a
        // moment first.
        pinInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                pinInput.setText(null);
            }
        }, 500L);
    }

    @Override
    public void onResume() {
        super.onResume();


    }


}
