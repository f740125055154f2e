package com.velratra.player.hdplayer.playit;

import android.app.Application;

public class YourApplication extends Application {
    /**
     * The ad configuration once it is available, else null. The ads here are stand-ins that load
     * nothing, so none becomes available.
     */
    public Object getAdData() {
        return null;
    }
}
