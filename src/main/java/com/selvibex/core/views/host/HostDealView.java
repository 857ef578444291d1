/*
 * Shows a deal's target page in a WebView, with a progress bar shown in its place while each page
 * loads and a skip button that closes the screen. init reads the DealItem from the launching
 * Intent before loading anything, because the start URL comes from it. Links whose host is the own
 * site or one of its subdomains are not loaded in the WebView. They go to the external browser
 * instead, carrying the user's credentials when there are any.
 */
package com.selvibex.core.views.host;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.views.CommonView;

import java.util.Locale;

public class HostDealView extends CommonView {

    private ViewGroup hostProgressBar;
    private WebView hostWebView;
    private Button skipButton;

    private DealItem dealItem;

    @Override
    protected int getLayoutId() {
        return R.layout.host_deal_layout;
    }

    /**
     * The order matters: the views and their WebViewClient must exist before listeners are set,
     * and bindData must fill dealItem before its target URL is loaded.
     */
    @Override
    protected void init() {
        super.init();

        initViews();
        initListeners();
        bindData();

        // A WebView that already holds a URL is reloaded in place rather than sent back to the
        // deal's start page.
        if (hostWebView.getUrl() == null) {
            hostWebView.loadUrl(dealItem.getTargetUrl());
        } else {
            hostWebView.reload();
        }
    }

    private void initViews() {
        hostProgressBar = (ViewGroup) findViewById(R.id.host_content_progress_bar);
        skipButton = (Button) findViewById(R.id.skip_button);
        hostWebView = (WebView) findViewById(R.id.host_content_web_view);
        hostWebView.setWebViewClient(createWebViewClient());
    }

    private void initListeners() {
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    private WebViewClient createWebViewClient() {
        final WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // onPageStarted and onPageFinished pass the same two views in opposite order, so
                // the progress bar and the web view trade visibility on every page load.
                ViewUtils.switchViewsVisibility(hostProgressBar, hostWebView);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                ViewUtils.switchViewsVisibility(hostWebView, hostProgressBar);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean isProcessed;

                // Null or foreign URLs fall through to the default client, which returns false and
                // lets the WebView load them itself.
                if (url == null || !isOwnSiteUrl(url)) {
                    isProcessed = super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Links to the own site are opened in the external browser with the user's credentials
                    // as a query parameter, whether or not the link has a query already
                    final UserDataManager user = AppManager.instance().user();
                    String urlToOpen;
                    if (user.getUserCredentials() != null) {
                        urlToOpen = Uri.parse(url).buildUpon()
                                .appendQueryParameter("user_credentials", user.getUserCredentials()).build().toString();
                    } else {
                        urlToOpen = url;
                    }
                    ViewUtils.openLinkInBrowser(getApplicationContext(), urlToOpen);
                    // Returning true stops the WebView from loading the URL, since the browser now
                    // handles it.
                    isProcessed = true;
                }

                return isProcessed;
            }
        };

        return webViewClient;
    }

    @Override
    protected String getActivityName() {
        return "Host deal";
    }

    /**
     * The host is lowercased with Locale.US so that locale-specific case rules can't change the
     * comparison. "Shop.BRANDHOST.example" matches as a subdomain, but a host that only ends in
     * the same letters, with no dot before them, does not. A URL with no host, such as a relative
     * or "mailto:" link, returns false.
     */
    private static boolean isOwnSiteUrl(final String url) {
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        final String normalizedHost = host.toLowerCase(Locale.US);
        return normalizedHost.equals("brandhost.example")
                || normalizedHost.endsWith(".brandhost.example");
    }

    /**
     * The extra is looked up under DealItem's canonical class name. A missing item stops the
     * screen with an exception, because init cannot load without a target URL.
     */
    private void bindData() {
        dealItem = (DealItem) getIntent().getExtras().get(DealItem.class.getCanonicalName());
        if (dealItem == null) {
            throw new RuntimeException("deal item mustn't be null!");
        }
    }
}
