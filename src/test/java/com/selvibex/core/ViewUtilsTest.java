/*
 * Covers ViewUtils helpers on a Robolectric activity: dialogs and toasts, link spans, mail and
 * browser intents, the ads web view and a notification. Robolectric shadows record what was shown
 * or started, so each test reads back the latest dialog, toast or started intent and checks its
 * contents.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dialogsAndToastsShowTheirMessage() {
        ViewUtils.showErrorDialog(activity, R.string.server_error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.server_error), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.dialog_error_title), shadowOf(dialog).getTitle().toString());

        ViewUtils.showShortToast(activity, R.string.host_not_found);
        assertEquals(activity.getString(R.string.host_not_found), ShadowToast.getTextOfLatestToast());
        // With this id no second toast is shown, as the count of one confirms.
        ViewUtils.showShortToast(activity, 0x7f05ffff);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aNullContextShowsNothingForAnIdAndFailsForAText() {
        // With a resource id and a null context, the call shows nothing and does not throw.
        ViewUtils.showInfoDialog(null, R.string.server_error);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        try {
            // With plain text and a null context, the call throws instead.
            ViewUtils.showInfoDialog(null, "text");
            assertTrue(false);
        } catch (RuntimeException expected) {
            assertEquals("Context can't be null while showing dialog", expected.getMessage());
        }
    }

    @Test
    public void linksInATextBecomeClickable() {
        // Each URL in the text becomes its own URLSpan, in order; text without URLs comes back
        // unchanged.
        Spanned text = ViewUtils.getTextWithClickableLinsk("see http://a.example/x and http://b.example");
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, spans.length);
        assertEquals("http://a.example/x", spans[0].getURL());
        assertEquals("http://b.example", spans[1].getURL());
        assertEquals("no links", ViewUtils.getTextWithClickableLinsk("no links").toString());
    }

    @Test
    public void mailAndBrowserIntents() {
        ViewUtils.email(activity, new String[] { "fan@fan.example" }, "Hi", "Body");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The send intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("fan@fan.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Started from the application context rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is needed and checked below.
        ViewUtils.openLinkInBrowser(activity.getApplicationContext(), "http://a.example");
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.example", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theAdsBannerLoadsItsOwnLinksAndOpensOthersInTheBrowser() {
        View banner = ViewUtils.getAdsWebView(activity, AppUtils.instance().getTwitterAdsUrl());
        WebView web = (WebView) banner.findViewById(R.id.ads_webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the small ads URL with zone and r parameters, and the
        // RANDOM_NUMBER_HERE placeholder has been replaced.
        assertTrue(loaded.startsWith(AppUtils.instance().getSmallAdsUrl() + "?zone=twitter&r="));
        assertFalse(loaded.contains("RANDOM_NUMBER_HERE"));

        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The banner's own URL loads inside the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, loaded));
        // Any URL that still contains the placeholder also stays in the web view and starts
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/RANDOM_NUMBER_HERE"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other URL opens in the browser, and the client returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/offer"));
        assertEquals("http://other.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theNotificationCancelsItselfWhenTapped() {
        Notification notification = ViewUtils.getNotification(activity, R.drawable.btn_radio_play, "New deals");
        // The flags equal FLAG_AUTO_CANCEL alone, so tapping the notification removes it.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        assertEquals("New deals", notification.tickerText);
    }
}
