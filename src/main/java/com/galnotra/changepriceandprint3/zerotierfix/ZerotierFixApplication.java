package com.galnotra.changepriceandprint3.zerotierfix;

import android.app.Application;

import com.galnotra.common.SettingsManager;

/**
 * The app's Application (named in the manifest): the screens cast getApplication() to it.
 */
public class ZerotierFixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.init(this);
    }
}
