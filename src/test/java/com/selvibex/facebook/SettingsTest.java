/*
 * Tests for SettingsView, launcher tab 1: the sign-in and edit dialog with its field checks, the
 * account display, Twitter disconnect and connect, Facebook link, unlink and sign-in, the feedback
 * mail, and the SettingsIFanView screen that changes the server URL. Before each test,
 * SessionEvents' static listener lists are replaced by reflection so that screens from earlier
 * tests stop receiving session events. The helpers edit, submit and serverUser open the dialog,
 * fill and commit its three fields, and read a user record from server.data().
 */
package com.selvibex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.views.TwitterLoginView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StubTest {
    private SettingsView settings;

    @Before
    public void noSessionListenersOfEarlierScreens() throws Exception {
        for (String name : new String[] { "authListeners", "logoutListeners" }) {
            // The two static list fields are reached by name and replaced with new empty lists;
            // the null target works because the fields are static.
            Field listeners = SessionEvents.class.getDeclaredField(name);
            listeners.setAccessible(true);
            listeners.set(null, new ArrayList<Object>());
        }
    }

    private void openSettingsTab() {
        settings = openTab(1, SettingsView.class);
    }

    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private Dialog edit() {
        settings.findViewById(R.id.settings_edit_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void submit(Dialog dialog, String name, String email, String password) {
        ((EditText) dialog.findViewById(R.id.user_edit_name_text)).setText(name);
        ((EditText) dialog.findViewById(R.id.user_edit_email_text)).setText(email);
        ((EditText) dialog.findViewById(R.id.user_edit_password_text)).setText(password);
        dialog.findViewById(R.id.user_edit_commit_button).performClick();
    }

    private JSONObject serverUser(int index) throws Exception {
        return server.data().getJSONArray("users").getJSONObject(index);
    }

    @Test
    public void signingInChecksTheFieldsThenShowsTheAccount() throws Exception {
        openSettingsTab();
        // With no one signed in, the account shows "not set" and the dialog hides the name field.
        assertEquals("not set", shown(R.id.settings_account_text));
        Dialog dialog = edit();
        assertEquals(View.GONE, dialog.findViewById(R.id.user_name_frame).getVisibility());
        submit(dialog, "", "", "");
        // The checks are made in this order: all blank gives the empty-fields message, a malformed
        // email gives the email message, and an empty password alone gives the password-format
        // message rather than the empty-fields one.
        assertEquals(app.getString(R.string.empty_fields_error), ShadowToast.getTextOfLatestToast());
        submit(dialog, "", "pat@fan", "secret1");
        assertEquals(app.getString(R.string.incorrect_email_format), ShadowToast.getTextOfLatestToast());
        submit(dialog, "", "pat@fan.example", "");
        assertEquals(app.getString(R.string.incorrect_password_format), ShadowToast.getTextOfLatestToast());
        submit(dialog, "", "pat@fan.example", "secret9");
        // A wrong password fails on the server side, and no password is kept afterwards.
        waitFor(() -> app.getString(R.string.authentication_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppManager.instance().user().isAuthenticated());
        assertNull(AppManager.instance().user().getPassword());

        submit(dialog, "", "pat@fan.example", "secret1");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Pat Fan", shown(R.id.settings_account_text));
        assertEquals("pat@fan.example", shown(R.id.settings_email_text));
        assertEquals("tok-pat", AppManager.instance().user().getUserCredentials());
        assertEquals("secret1", AppManager.instance().user().getPassword());
    }

    @Test
    public void aSignedInUserNeedsAllThreeFieldsAndTheUpdateShows() throws Exception {
        signIn("pat@fan.example");
        openSettingsTab();
        assertEquals("Pat Fan", shown(R.id.settings_account_text));
        Dialog dialog = edit();
        // A signed-in user sees the name field, with the email prefilled, and a blank name is
        // rejected.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.user_name_frame).getVisibility());
        assertEquals("pat@fan.example", ((EditText) dialog.findViewById(R.id.user_edit_email_text)).getText().toString());
        submit(dialog, "", "patricia@fan.example", "newpass1");
        assertEquals(app.getString(R.string.empty_fields_error), ShadowToast.getTextOfLatestToast());

        submit(dialog, "Patricia Fan", "patricia@fan.example", "newpass1");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Patricia Fan", shown(R.id.settings_account_text));
        assertEquals("patricia@fan.example", shown(R.id.settings_email_text));
        // The server's record for user 0 holds the new password.
        assertEquals("newpass1", serverUser(0).getString("password"));

        Dialog nameOnly = edit();
        // A second edit that changes only the name is accepted as well.
        submit(nameOnly, "Trish Fan", "patricia@fan.example", "newpass1");
        waitFor(() -> !nameOnly.isShowing());
        assertEquals("Trish Fan", shown(R.id.settings_account_text));
    }

    @Test
    public void theTwitterButtonDisconnectsOrConnects() throws Exception {
        signIn("sam@kfan.example");
        AppManager.instance().user().setLoggedInTwitter(true);
        openSettingsTab();
        assertEquals(R.drawable.logout_of_twitter,
                image((ImageButton) settings.findViewById(R.id.settings_tweeter_button)));
        settings.findViewById(R.id.settings_tweeter_button).performClick();
        waitFor(() -> !AppManager.instance().user().isLoggedInTwitter());
        assertEquals(R.drawable.btn_connect_with_twitter,
                image((ImageButton) settings.findViewById(R.id.settings_tweeter_button)));
        // Disconnecting clears oauth_token on the server for user index 1, the signed-in account.
        assertEquals("", serverUser(1).getString("oauth_token"));
        assertEquals(app.getString(R.string.successful_logged_out), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_tweeter_button).performClick();
        // When not connected, the same button starts TwitterLoginView for a result.
        assertEquals(TwitterLoginView.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFailedDisconnectKeepsTheAccount() throws Exception {
        signIn("sam@kfan.example");
        AppManager.instance().user().setLoggedInTwitter(true);
        // Replacing the access token makes the disconnect request fail with a 401, shown in a
        // toast, and the Twitter connection is kept.
        serverUser(1).put("single_access_token", "revoked");
        openSettingsTab();
        settings.findViewById(R.id.settings_tweeter_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("401"));
        assertTrue(AppManager.instance().user().isLoggedInTwitter());
    }

    @Test
    public void facebookLinksTheAccountSignsOutAndSignsInAgain() throws Exception {
        signIn("pat@fan.example");
        openSettingsTab();
        assertEquals(R.drawable.login,
                image((ImageButton) settings.findViewById(R.id.settings_facebook_logout_button)));
        settings.findViewById(R.id.settings_facebook_logout_button).performClick();
        waitFor(() -> AppManager.instance().user().isLoggedInFacebook());
        // Linking stores the Facebook uid on server user 0 and swaps the button to the logout
        // drawable.
        assertEquals("5001", serverUser(0).getString("facebook_uid"));
        assertEquals(R.drawable.logout,
                image((ImageButton) settings.findViewById(R.id.settings_facebook_logout_button)));

        settings.findViewById(R.id.settings_facebook_logout_button).performClick();
        waitFor(() -> !AppManager.instance().user().isLoggedInFacebook());
        assertEquals("", serverUser(0).getString("facebook_uid"));
        assertEquals(R.drawable.login,
                image((ImageButton) settings.findViewById(R.id.settings_facebook_logout_button)));

        serverUser(0).put("facebook_uid", "5001");
        // The server link is restored and the stored "user" preferences are cleared, so the next
        // click signs in through Facebook alone and gets the credentials back.
        app.getSharedPreferences("user", 0).edit().clear().commit();
        settings.findViewById(R.id.settings_facebook_logout_button).performClick();
        waitFor(() -> AppManager.instance().user().isLoggedInFacebook());
        assertEquals("tok-pat", AppManager.instance().user().getUserCredentials());
        assertEquals(app.getString(R.string.successful_authentication), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedScreenNoLongerHearsTheFacebookSession() {
        Robolectric.buildActivity(SettingsView.class).setup().destroy();
        // After destroy, a login error must produce no toast, so the screen has stopped listening.
        SessionEvents.onLoginError("denied");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void feedbackMailsThePlatformBrandAndVersion() {
        openSettingsTab();
        settings.findViewById(R.id.settings_send_feedback_button).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The feedback mail is wrapped under EXTRA_INTENT; its subject joins the platform, brand
        // and version.
        assertEquals("feedback@brandhost.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Android kfan 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theIFanScreenShowsTheBrandAndChangesTheServer() throws Exception {
        // The screen is opened with an unreachable URL, so the edit field starts from this value.
        AppConfig.instance().setSetting(AppConfig.SERVER_URL, server.url() + "/nowhere");
        openSettingsTab();
        settings.findViewById(R.id.ifan_button).performClick();
        SettingsIFanView ifan = Robolectric.buildActivity(SettingsIFanView.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("kfan", ((TextView) ifan.findViewById(R.id.settings_brand_info_textview)).getText().toString());
        assertEquals("1.0", ((TextView) ifan.findViewById(R.id.settings_brand_version_textview)).getText().toString());
        EditText url = (EditText) ifan.findViewById(R.id.settings_url_edittext);
        assertEquals(server.url() + "/nowhere", url.getText().toString());

        url.setText("http://");
        ifan.findViewById(R.id.settings_submit_button).performClick();
        assertEquals(app.getString(R.string.incorrect_setting_url), ShadowToast.getTextOfLatestToast());
        url.setText(server.url() + "/brand");
        ifan.findViewById(R.id.settings_submit_button).performClick();
        assertEquals(app.getString(R.string.successful_changed_setting_url), ShadowToast.getTextOfLatestToast());

        // The sign-in runs after the URL change and must succeed.
        submit(edit(), "", "pat@fan.example", "secret1");
        waitFor(() -> AppManager.instance().user().isAuthenticated());
    }
}
