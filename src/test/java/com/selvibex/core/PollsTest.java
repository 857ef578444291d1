/*
 * Drives PollsStorage against the test server. It covers loading polls after sign-in, cycling
 * through them, fetching polls newer than the last request, and the failures that leave nothing to
 * show. PollsStorage is a singleton, so a reflective reset before each test clears any polls
 * cached by an earlier test. The first test also renders a poll through PollView and checks its
 * vote count, percentage and bar width.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.selvibex.StubTest;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.PollsStorage;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.polls.PollView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PollsTest extends StubTest {
    private PollItem poll;

    @Before
    public void freshStorage() throws Exception {
        // Clears the static singleton so that polls loaded by an earlier test are not returned
        // here.
        Field instance = PollsStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void signedInUserGetsPollsThatCycleAndShowTheirResults() throws Exception {
        signIn("pat@fan.example");
        PollsStorage.instance().init(app);
        // Loading is asynchronous, so the test waits until a first poll is available.
        waitFor(() -> (poll = PollsStorage.instance().getNextDisplayedPoll()) != null);
        assertEquals(2, poll.getId());
        // Successive calls alternate between the two polls: 2, then 1, then 2 again.
        assertEquals(1, PollsStorage.instance().getNextDisplayedPoll().getId());
        poll = PollsStorage.instance().getNextDisplayedPoll();
        assertEquals(2, poll.getId());
        assertEquals(1769934615000L, poll.getUpdatedAt().getTime());
        // One more call advances the cycle, and the poll it returns is the one rendered below.
        poll = PollsStorage.instance().getNextDisplayedPoll();

        ViewGroup view = new PollView(app, poll).getRoolLayout();
        assertEquals("Who wins on Sunday?", text(view, R.id.poll_question));
        assertEquals("Votes: 4", text(view, R.id.poll_number_of_votes));
        ViewGroup options = (ViewGroup) view.findViewById(R.id.poll_result_container);
        assertEquals(2, options.getChildCount());
        // Of 4 votes, 75.0% means 3 go to the first option; the second option then has 1 vote, and
        // its bar width of 25 matches its 25%.
        assertEquals("75.0%", text(options.getChildAt(0), R.id.poll_percent));
        assertEquals(25, options.getChildAt(1).findViewById(R.id.poll_image_percent).getLayoutParams().width);
    }

    @Test
    public void newPollsAreThoseSinceTheLastRequest() throws Exception {
        signIn("pat@fan.example");
        // Copies an existing poll, gives it id 3 and a creation time one minute ahead, so that it
        // is newer than the last request.
        JSONObject fresh = new JSONObject(server.data().getJSONArray("polls").getJSONObject(1).toString());
        fresh.getJSONObject("poll").put("id", 3).put("created_at",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date(System.currentTimeMillis() + 60000)));
        server.data().getJSONArray("polls").put(fresh);
        final List<PollItem> received = new ArrayList<PollItem>();
        PollsStorage.instance().requestNewPolls(new AsyncCallback<PollItem>() {
            @Override
            public void onResult(List<PollItem> polls) {
                received.addAll(polls);
            }
        });
        waitFor(() -> received.size() > 0);
        // Only the copied poll is new; the existing polls are not returned again.
        assertEquals(1, received.size());
        assertEquals(3, received.get(0).getId());
        // The newly received poll is the next one displayed.
        assertEquals(3, PollsStorage.instance().getNextDisplayedPoll().getId());
    }

    @Test
    public void nothingLoadsWithoutSignInOnUnknownCredentialsOrFromABadPoll() throws Exception {
        PollsStorage.instance().init(app);
        // The sleep gives any background load time to run before the test checks that nothing
        // loaded without sign-in.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(PollsStorage.instance().getNextDisplayedPoll());

        signIn("pat@fan.example");
        // Changing the token on the server makes the signed-in credentials unknown, which surfaces
        // as the server_error toast.
        server.data().getJSONArray("users").getJSONObject(0).put("single_access_token", "revoked");
        PollsStorage.instance().init(app);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertNull(PollsStorage.instance().getNextDisplayedPoll());

        signIn("pat@fan.example");
        // Removing "views" from one poll makes the whole load fail with the host_not_found toast,
        // so no poll is kept.
        server.data().getJSONArray("polls").getJSONObject(0).getJSONObject("poll").remove("views");
        PollsStorage.instance().init(app);
        waitFor(() -> app.getString(R.string.host_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PollsStorage.instance().getNextDisplayedPoll());
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
