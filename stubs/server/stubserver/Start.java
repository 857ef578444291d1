package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.api.AppConfig;
import com.selvibex.kfan.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the stand-in server on a free port, the app's settings pointed at it,
 * MainView launched under Robolectric, each of its tabs opened, and what each screen shows
 * printed. Run by name only (mvn test -Dtest=Start), so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.configureLibraries();
        AppConfig.instance().setSetting(AppConfig.SERVER_URL, server.url() + "/brand");
        AppConfig.instance().setSetting(AppConfig.LISTING_URL, server.url() + "/city");
        AppConfig.instance().setSetting(AppConfig.CITY_HOST_URL, server.url() + "/city");
        AppConfig.instance().setSetting(AppConfig.STREAM_URL, server.url() + "/radio/stream.aac");
        System.out.println("stand-in server: " + server.url());

        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        print(main);
        ViewGroup tabs = (ViewGroup) main.findViewById(com.selvibex.kfan.R.id.bottom_navig_conrol_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            Class<? extends Activity> screen = Class.forName(shadowOf(main).getNextStartedActivity()
                    .getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            for (int round = 0; round < 4; round++) {
                Thread.sleep(500);
                StubTest.waitFor(() -> true);
            }
            print(activity);
        }
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
    }
}
