package com.selvibex.kfan;

import android.app.Application;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.debug.DebugTools;
import com.selvibex.core.utils.ContextHandler;
import com.selvibex.kfan.radio.RadioServiceAccessor;

/**
 * The app's start: creates the settings, the shared state, the crash reports and the radio.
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
        AppManager.instance().setRadioAccessor(new RadioServiceAccessor(this));
    }
}
