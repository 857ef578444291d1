/*
 * Base Activity for the app's screens: onCreate calls init(), which subclasses override after
 * calling super.init(). init() sets the layout from getLayoutId() and wires the radio button only
 * when shouldUseRadio() returns true. The button's icon is recomputed from AppManager's
 * RadioAccessor on create, on each resume and after each click. It has three cases: no accessor,
 * playing, or anything else. The register* methods write analytics lines to the log, each prefixed
 * with getActivityName().
 */
package com.selvibex.core.views;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.RadioAccessor;
import com.selvibex.core.utils.ViewUtils;

/**
 * Base of the app's screens: shows the screen's layout, joins its radio button to the app's radio
 * and logs the analytics events.
 */
public abstract class CommonView extends Activity {
    /**
     * Log tag shared by the three register* methods.
     */
    private static final String ANALYTICS_TAG = "Analytics";

    /**
     * Stays null when shouldUseRadio() is false, which is why onResume checks it before
     * refreshing.
     */
    private ImageButton radioButton;

    protected abstract int getLayoutId();

    protected abstract String getActivityName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Overrides must call super.init() before looking up views, because findViewById returns null
     * until setContentView has run.
     */
    protected void init() {
        setContentView(getLayoutId());
        if (shouldUseRadio()) {
            // When shouldUseRadio() is true, the layout must contain app_radio_button; otherwise
            // this is null and the next line throws.
            radioButton = (ImageButton) findViewById(R.id.app_radio_button);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRadioButtonClick();
                }
            });
            refreshRadioButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The radio may have changed state while another screen was in front, so the icon is
        // rechecked on each resume.
        if (radioButton != null) {
            refreshRadioButton();
        }
    }

    /**
     * Plays the stream when the radio is not playing, stops it when it is.
     */
    private void onRadioButtonClick() {
        // A null accessor means the app has no radio, so the button only reports that.
        RadioAccessor radio = AppManager.instance().getRadioAccessor();
        if (radio == null) {
            ViewUtils.showShortToast(this, R.string.radio_not_supported);
        } else if (radio.isInState(RadioAccessor.PLAYING)) {
            radio.stop();
            ViewUtils.showShortToast(this, R.string.radio_stopping_message);
        } else {
            radio.play(AppManager.instance().getStreamUrl());
            ViewUtils.showShortToast(this, R.string.radio_starting_message);
        }
        // Refreshing after the call makes the icon match the new state, for example stop after
        // play.
        refreshRadioButton();
    }

    private void refreshRadioButton() {
        RadioAccessor radio = AppManager.instance().getRadioAccessor();
        if (radio == null) {
            // With no accessor, the disabled play icon is shown.
            radioButton.setImageResource(R.drawable.btn_radio_play_disabled);
        } else if (radio.isInState(RadioAccessor.PLAYING)) {
            radioButton.setImageResource(R.drawable.btn_radio_stop);
        } else {
            radioButton.setImageResource(R.drawable.btn_radio_play);
        }
    }

    /**
     * Defaults to false; screens that show the radio button override this to return true.
     */
    protected boolean shouldUseRadio() {
        return false;
    }

    protected boolean shouldHaveAds() {
        return true;
    }

    protected void showLoadErrorMessage() {
        ViewUtils.showShortToast(this, R.string.open_screen_error);
    }

    protected void registerCustomEvent(String event) {
        Log.i(ANALYTICS_TAG, getActivityName() + ": " + event);
    }

    /**
     * For example, screen "tweet", group "share", parameter "via" and value "twitter" log "tweet:
     * share [via twitter]".
     */
    protected void registerCustomGroupEvent(String group, String parameter, String value) {
        Log.i(ANALYTICS_TAG, getActivityName() + ": " + group + " [" + parameter + " " + value + "]");
    }

    /**
     * Errors are logged at error level; the other events are logged at info level.
     */
    protected void registerErrorEvent(String error) {
        Log.e(ANALYTICS_TAG, getActivityName() + ": " + error);
    }
}
