/*
 * Keeps one shared store of polls fetched from the server and hands them out one at a time for
 * display. init saves the Context used for error toasts and, for an authenticated user, loads the
 * full poll set, which becomes both the replay list and the first contents of the stack.
 * requestNewPolls asks for polls using the stored timestamp and pushes the reply onto the same
 * stack. getNextDisplayedPoll pops from that stack and refills it from the startup list once it
 * runs dry. Replies are parsed through the root held by the JSONParser base class, so each
 * callback calls initRoot before getPolls.
 */
package com.selvibex.core.api;

import android.content.Context;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.PollOptionItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollsStorage extends JSONParser {
	private static final String POLL = "poll";
	private static final String ID = "id";
	private static final String CREATED_AT = "created_at";
	private static final String UPDATED_AT = "updated_at";
	private static final String LIVE = "live";
	private static final String QUESTION = "question";
	private static final String ENDS_AT = "ends_at";
	private static final String STARTS_AT = "starts_at";
	private static final String VIEWS = "views";

	private static final String POLL_OPTIONS = "poll_options";
	private static final String ANSWER = "answer";
	private static final String POLL_ID = "poll_id";
	private static final String VOTES = "votes";

	/**
	 * Created on the first call to instance() with no locking; every caller shares its stack, list
	 * and timestamp.
	 */
	private static PollsStorage instance;

	private String pollsTimestamp;
	private Context context;
	/**
	 * Holds startup polls only; polls from requestNewPolls go onto the stack but are never added
	 * here, so refills replay this set.
	 */
	private List<PollItem> polls = new ArrayList<PollItem>();
	private Stack<PollItem> pollsStack = new Stack<PollItem>();

	private PollsStorage() {
		super();
	}

	public static PollsStorage instance() {
		if (instance == null) {
			instance = new PollsStorage();
		}
		return instance;
	}

	public void init(Context context) {
		// Context is set only here, and every error toast below uses it.
		this.context = context;
		boolean isUserAuthenticated = AppManager.instance().user()
				.isAuthenticated();
		if (isUserAuthenticated) {
			initPollsData();
		}
	}

	public void requestNewPolls(final AsyncCallback<PollItem> newPollsCallback) {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				try {
					initRoot(result);
					List<PollItem> newPolls = getPolls();
					// If getPolls returned null after a parse error, iterating it throws, which
					// lands in the catch and shows the host-not-found toast instead of calling
					// back.
					fillPollStack(newPolls);
					newPollsCallback.onResult(newPolls);
				} catch (Exception e) {
					ViewUtils.showShortToast(context, R.string.host_not_found);
				}
			}

			@Override
			public void onError(String message, Throwable throwable) {
				ViewUtils.showShortToast(context, R.string.server_error);
			}
		};
		if (pollsTimestamp == null) {
			updatePollsTimestamp();
		}
		AppHttpUtils.getNewPolls(callback, pollsTimestamp, AppManager
				.instance().user().getUserCredentials());
		// Advanced right after sending, so the next call passes this call's time: init at 1000 s,
		// then calls at 1300 s and 1600 s, send "1000" then "1300".
		updatePollsTimestamp();
	}

	/**
	 * The stack is LIFO, so the last poll of a filled list comes out first. Returns null only when
	 * both the stack and the startup list are empty.
	 */
	public PollItem getNextDisplayedPoll() {
		PollItem item ;
		if (!pollsStack.empty()) {
			item = pollsStack.pop();
		} else if (polls.size() == 0) {
			item = null;
		} else {
			fillPollStack(polls);
			item = pollsStack.pop();
		}
		return item;
	}

	private void initPollsData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				try {
					initRoot(result);
					// Kept only once the stack took them, so a failed parse leaves the list as it was.
					List<PollItem> startupPolls = getPolls();
					fillPollStack(startupPolls);
					polls = startupPolls;
				} catch (Exception e) {
					ViewUtils.showShortToast(context, R.string.host_not_found);
				}
			}

			@Override
			public void onError(String message, Throwable throwable) {
				ViewUtils.showShortToast(context, R.string.server_error);
			}
		};
		// Stamped before the full load is sent, so the first requestNewPolls passes the time of
		// this load.
		updatePollsTimestamp();
		AppHttpUtils.getPolls(callback, AppManager.instance().user()
				.getUserCredentials());
	}

	private void updatePollsTimestamp() {
		// Integer division drops the milliseconds: 1234567 ms gives "1234".
		pollsTimestamp = "" + System.currentTimeMillis() / 1000;
	}

	/**
	 * A null element ends the loop, so any later polls in the list are skipped. A poll whose id is
	 * already stacked replaces that entry and moves to the top.
	 */
	public synchronized void fillPollStack(final List<PollItem> polls) {
		for (PollItem poll : polls) {
			if (poll == null)
				break;
			checkOnDublicate(pollsStack, poll);
			pollsStack.push(poll);
		}
	}

	private void checkOnDublicate(Stack<PollItem> pollsStack,
			final PollItem poll) {
		// Removes only the first match; every push goes through this check, so the stack holds at
		// most one entry per id.
		int countOfPolls = pollsStack.size();
		for (int i = 0; i < countOfPolls; i++) {
			PollItem item = pollsStack.get(i);
			if (item.getId() == poll.getId()) {
				pollsStack.remove(i);
				break;
			}
		}
	}

	/**
	 * A missing or mistyped field in any poll throws JSONException, which discards the whole list
	 * and returns null.
	 */
	private List<PollItem> getPolls() {
		List<PollItem> listOfPolls = new ArrayList<PollItem>();
		try {
			int count = getRoot().length();
			for (int i = 0; i < count; i++) {
				JSONObject pollInfo = getRoot().getJSONObject(i).getJSONObject(
						POLL);
				PollItem poll = new PollItem();
				poll.setId(pollInfo.getInt(ID));
				poll.setCreatedAt(pollInfo.getString(CREATED_AT));
				poll.setEndsAt(pollInfo.getString(ENDS_AT));
				poll.setLive(pollInfo.getBoolean(LIVE));
				poll.setQuestion(pollInfo.getString(QUESTION));
				poll.setStartsAt(pollInfo.getString(STARTS_AT));
				try {
					// A bad updated_at only clears that date; the poll is still kept.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ssZ");
					poll.setUpdatedAt(simpleDateFormat.parse(pollInfo
							.getString(UPDATED_AT)));

				} catch (ParseException pe) {
					poll.setUpdatedAt(null);
				}
				poll.setViews(pollInfo.getInt(VIEWS));
				List<PollOptionItem> pollOptions = getPollOptions(pollInfo);
				poll.setPollOptions(pollOptions);
				listOfPolls.add(poll);
			}
		} catch (JSONException e) {
			listOfPolls = null;
		}
		return listOfPolls;
	}

	private List<PollOptionItem> getPollOptions(JSONObject pollInfo) {
		List<PollOptionItem> listOfPollOptions = new ArrayList<PollOptionItem>();
		try {
			JSONArray pollOptions = pollInfo.getJSONArray(POLL_OPTIONS);
			int count = pollOptions.length();
			for (int i = 0; i < count; i++) {
				JSONObject pollOptionsInfo = pollOptions.getJSONObject(i);
				PollOptionItem pollOptionsItem = new PollOptionItem();
				pollOptionsItem.setAnswer(pollOptionsInfo.getString(ANSWER));
				pollOptionsItem
						.setCreatedAt(pollOptionsInfo.getString(CREATED_AT));
				pollOptionsItem.setId(pollOptionsInfo.getInt(ID));
				pollOptionsItem.setPollId(pollOptionsInfo.getInt(POLL_ID));
				pollOptionsItem.setUpdatedAt(pollOptionsInfo
						.getString(UPDATED_AT));
				pollOptionsItem.setVotes(pollOptionsInfo.getInt(VOTES));
				listOfPollOptions.add(pollOptionsItem);
			}
		} catch (JSONException e) {
			// Caught here, so bad options leave the poll's options null without dropping the poll.
			listOfPollOptions = null;
		}
		return listOfPollOptions;
	}
}
