package com.galnotra.changepriceandprint3.zerotierfix;

import android.app.Application;

import com.galnotra.changepriceandprint3.zerotierfix.model.DaoMaster;
import com.galnotra.changepriceandprint3.zerotierfix.model.DaoSession;
import com.galnotra.common.SettingsManager;

/**
 * The app's Application (named in the manifest): the screens cast getApplication() to it. It holds the
 * private-network store and starts the node's status answers.
 */
public class ZerotierFixApplication extends Application {
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.init(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "ztfixdb").getWritableDb()).newSession();
        ZeroTierNode.start(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
