/*
 * Tests for HostDealView, which loads a DealItem's target URL into a web view. The progress bar
 * shows while a page loads, the web view shows once it has finished, and the skip button closes
 * the screen. Its WebViewClient intercepts links to the brand host, in any letter case and
 * including subdomains, and opens them in a browser intent. When a user is signed in,
 * user_credentials is appended to those links; every other URL is left to the web view. openDeal
 * builds the screen and keeps its web view and client, and opened asserts an interception and
 * returns the started URL.
 */
package com.selvibex.core.views.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvibex.StubTest;
import com.selvibex.core.R;
import com.selvibex.core.entities.DealItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HostDealViewTest extends StubTest {
    private HostDealView deal;
    private WebView web;
    /**
     * Taken from the web view's shadow so the tests can call its callbacks directly.
     */
    private WebViewClient client;

    private void openDeal() {
        DealItem item = new DealItem();
        item.setTargetUrl("https://deals.example/offer/9");
        Intent intent = new Intent(app, HostDealView.class).putExtra(DealItem.class.getCanonicalName(), item);
        deal = Robolectric.buildActivity(HostDealView.class, intent).setup().get();
        web = (WebView) deal.findViewById(R.id.host_content_web_view);
        client = shadowOf(web).getWebViewClient();
    }

    private String opened(String url) {
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        // Reads the URL of the browser intent that the interception started.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    @Test
    public void theDealsPageLoadsShowsProgressAndSkipCloses() {
        openDeal();
        assertEquals("https://deals.example/offer/9", shadowOf(web).getLastLoadedUrl());
        View progress = deal.findViewById(R.id.host_content_progress_bar);
        client.onPageStarted(web, "https://deals.example/offer/9", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, "https://deals.example/offer/9");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        deal.findViewById(R.id.skip_button).performClick();
        assertTrue(deal.isFinishing());
    }

    @Test
    public void ownSiteLinksOpenInTheBrowserWithTheUsersCredentials() throws Exception {
        openDeal();
        // Before sign-in, the link opens unchanged, without credentials.
        assertEquals("https://brandhost.example/deal?id=9", opened("https://brandhost.example/deal?id=9"));
        signIn("pat@fan.example");
        // Mixed-case hosts and subdomains still count as the brand host, and the credentials are
        // joined with & after an existing query.
        assertEquals("https://shop.BrandHost.example/deal?id=9&user_credentials=tok-pat",
                opened("https://shop.BrandHost.example/deal?id=9"));
        // With no query present, the credentials start the query with ?.
        assertEquals("https://brandhost.example/deals?user_credentials=tok-pat", opened("https://brandhost.example/deals"));
        // Look-alike hosts, a mailto link and the deal site's own pages are not intercepted.
        for (String other : new String[] { "https://brandhost.example.evil.example/x", "https://evilbrandhost.example/x",
                "mailto:deals@brandhost.example", "https://deals.example/next" }) {
            assertFalse(other, client.shouldOverrideUrlLoading(web, other));
        }
        // None of the rejected URLs started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
