package com.selvibex.kfan;

import android.app.Application;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.debug.DebugTools;
import com.selvibex.core.utils.ContextHandler;

/**
 * The app's start: creates the settings, the shared state and the crash reports.
 */
public class KfanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        AppManager.init(this);
        BlockedUserKeeper.init(this);
        ContextHandler.instance();
        new DebugTools();
    }
}
