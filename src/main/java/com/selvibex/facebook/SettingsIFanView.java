/*
 * Fills three info fields from AppConfig, a string resource and AppManager, and lets the user edit
 * the brand server address. On submit, the input is trimmed and accepted only as an http or https
 * URL with a non-empty host. An accepted address is written with AppConfig.setSetting under
 * SERVER_URL. Closing the screen discards an address that was never submitted.
 */
package com.selvibex.facebook;

import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

/**
 * About the brand's app (name, e-mail, version) and the address of the brand server, which the
 * next request uses once it is changed here.
 */
public class SettingsIFanView extends CommonView {
    private EditText serverUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_ifan_layout;
    }

    @Override
    protected String getActivityName() {
        return "settings ifan";
    }

    @Override
    protected void init() {
        super.init();
        ((TextView) findViewById(R.id.settings_brand_info_textview)).setText(AppConfig.instance().getBrandName());
        ((TextView) findViewById(R.id.settings_brand_email_textview)).setText(R.string.brand_email);
        ((TextView) findViewById(R.id.settings_brand_version_textview))
                .setText(AppManager.instance().getBrandAppVersion());
        serverUrl = (EditText) findViewById(R.id.settings_url_edittext);
        // Prefilled with the current address, so submitting it unchanged writes the same value
        // again.
        serverUrl.setText(AppConfig.instance().getServerUrl());
        findViewById(R.id.settings_submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming keeps stray spaces around a pasted address from failing the check.
                changeServerUrl(serverUrl.getText().toString().trim());
            }
        });
        findViewById(R.id.settings_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void changeServerUrl(String url) {
        String host = Uri.parse(url).getHost();
        if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && host != null && host.length() > 0) {
            // Reached only when the check passes; a rejected value leaves the stored setting
            // unchanged.
            AppConfig.instance().setSetting(AppConfig.SERVER_URL, url);
            ViewUtils.showShortToast(this, R.string.successful_changed_setting_url);
        } else {
            ViewUtils.showShortToast(this, R.string.incorrect_setting_url);
        }
    }
}
