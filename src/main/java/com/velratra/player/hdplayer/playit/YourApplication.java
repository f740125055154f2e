package com.velratra.player.hdplayer.playit;

import android.app.Application;

import unnamed.AdConfig;

public class YourApplication extends Application {
    public AdConfig adData = new AdConfig();

    /**
     * The ad configuration: the ids the ad rows load with.
     */
    public AdConfig getAdData() {
        return adData;
    }
}
