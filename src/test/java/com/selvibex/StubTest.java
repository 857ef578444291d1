package com.selvibex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvibex.core.AppManager;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.R;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.kfan.MainView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric with its settings pointed at the stand-in server, whose data is
 * loaded anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    protected static StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new StubServer();
            server.configureLibraries();
        } else {
            server.reset();
        }
        AppConfig.instance().setSetting(AppConfig.SERVER_URL, server.url() + "/brand");
        AppConfig.instance().setSetting(AppConfig.LISTING_URL, server.url() + "/city");
        AppConfig.instance().setSetting(AppConfig.CITY_HOST_URL, server.url() + "/city");
    }

    /** Signs in the stand-in's user of that e-mail, as the brand server answers it. */
    protected void signIn(String email) throws Exception {
        for (JSONObject user : StubServer.list(server.data().getJSONArray("users"))) {
            if (email.equals(user.getString("email"))) {
                String answer = new JSONObject().put("user", user).toString();
                AppManager.instance().user().storeUserData(JSONParserUtils.instance().getUserData(answer));
            }
        }
    }

    /** The answers of the requests made with {@link #keep}, oldest first. */
    protected final List<String> answers = new ArrayList<String>();
    protected final AsyncCallback<String> keep = new AsyncCallback<String>() {
        @Override
        public void onResult(String result) {
            answers.add(result);
        }
    };

    /** Waits for the next answer that {@link #keep} receives. */
    protected String answer() throws Exception {
        waitFor(() -> answers.size() > 0);
        return answers.remove(0);
    }

    /** The drawable resource that the view shows. */
    protected static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens the launcher's tab of that index and the screen that it starts. */
    protected <T extends Activity> T openTab(int tab, Class<T> screen) {
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_navig_conrol_container)).getChildAt(tab).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the main thread's tasks until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
