/*
 * The launcher screen. Each of its two public methods takes a View, as android:onClick handlers
 * must, and starts one screen. It has no radio button and handles no results.
 */
package com.selvibex.kfan;

import android.content.Intent;
import android.view.View;

import com.selvibex.core.views.CommonView;
import com.selvibex.core.views.TwitterView;
import com.selvibex.facebook.SettingsView;

/**
 * The launcher: a tab bar whose buttons open the app's screens.
 */
public class MainView extends CommonView {

    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }

    @Override
    protected String getActivityName() {
        return "main";
    }

    public void openTwitter(View view) {
        startActivity(new Intent(this, TwitterView.class));
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsView.class));
    }
}
