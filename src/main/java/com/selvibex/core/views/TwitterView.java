/*
 * Android screen that lists tweets for search tags chosen from a spinner and can switch to a list
 * of locally blocked users. init builds the views and listeners, loads the server block list and
 * loads the search strings, either from the AppManager cache or through
 * AppHttpUtils.brandInitialize. The parsed tags fill the spinner, and choosing a tag starts one
 * background thread per query. Each thread's callback merges its tweets into shared state guarded
 * by the activity's lock, and the last callback filters blocked authors, sorts the tweets newest
 * first and publishes them on the UI thread. Tapping a tweet opens TweetView, and its result code
 * can reload the tags or open the tweet composer.
 */
package com.selvibex.core.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvibex.core.AppManager;
import com.selvibex.core.R;
import com.selvibex.core.UserDataManager;
import com.selvibex.core.ViewHolder;
import com.selvibex.core.api.AppConfig;
import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.PollsStorage;
import com.selvibex.core.blockedusers.BlockedUserKeeper;
import com.selvibex.core.blockedusers.BlockedUsersException;
import com.selvibex.core.entities.SearchTagItem;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.utils.AppHttpUtils;
import com.selvibex.core.utils.AppUtils;
import com.selvibex.core.utils.ImageUtils;
import com.selvibex.core.utils.ViewUtils;
import com.selvibex.core.utils.operations.ShowTwitterConnectDialogOperation;
import com.selvibex.core.utils.operations.TweetOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class TwitterView extends CommonView {
	private final String TWITTER_VIEW_TAG = "Twitter View";
	private ListView tweetsList;
	private ListView listOfBlockedUsers;
	private View tweetsListFrame;
	private View listOfBlockedUsersFrame;
	private ViewGroup listProgressBar;
	private ViewGroup spinnerProgressBar;
	private Spinner spinner;
	private ImageButton tweetNowButton;
	/**
	 * Query threads of the current search that have not yet reported. It is read and written while
	 * holding the activity's lock, apart from the publish check in the callback.
	 */
	private Integer searchThreadCount = 0;
	/**
	 * Tweets merged from all threads of the current search. The list is replaced, not cleared, at
	 * the start of each search, so a publish already posted keeps the list it read.
	 */
	private List<Tweet> tweets;
	/**
	 * Number of the current search. Callbacks of an earlier search drop their results.
	 */
	private int searchNumber = 0;
	/**
	 * The first selection callback is ignored because plugSpinnerView starts the first search
	 * itself, so the same tag is not searched twice.
	 */
	private boolean isFirstSpinnerCall = true;
	/**
	 * Authors to hide from every tweet list. It starts empty so filtering works before the server
	 * list arrives, and it may become null if the parser returns null.
	 */
	private List<String> blockedUsersFromServer = new ArrayList<String>();

	@Override
	protected int getLayoutId() {
		return R.layout.twitter_layout;
	}

	@Override
	protected void init() {
		super.init();
		initViews(); 			// setup views etc.
		initListeners(); 			// setup all listeners

		// refreshListOfBlockedUsers runs before refreshSearchStrings, so when both are cached the
		// server block list is in place before the first search publishes.
		PollsStorage.instance().init(this);
		refreshListOfBlockedUsers();
		refreshSearchStrings();
	}

	@Override
	protected boolean shouldUseRadio() {
		return true;
	}

	@Override
	protected String getActivityName() {
		return "twitter";
	}

	private void initViews() {
		tweetsList = (ListView) findViewById(R.id.twitter_list_view);
		listOfBlockedUsers = (ListView) findViewById(R.id.twitter_blocked_users_list_view);
		tweetsListFrame = findViewById(R.id.twitter_list_frame);
		listOfBlockedUsersFrame = findViewById(R.id.twitter_blocked_users_list_frame);
		listProgressBar = (ViewGroup) findViewById(R.id.list_progress_bar);
		tweetNowButton = (ImageButton) findViewById(R.id.tweet_now_button);
		plugListView();
	}

	private void initListeners() {
		tweetNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					UserDataManager user = app().user();
					if (user.isLoggedInTwitter()) {
						new TweetOperation(TwitterView.this, R.string.tweet_with_brand).perform();
					} else {
						new ShowTwitterConnectDialogOperation(TwitterView.this).perform();
					}
				} catch (Exception e) {
					String messageError = "error while clicking on tweet button" + (e != null ? e.getMessage() : " ");
					registerErrorEvent(messageError);
				}
			}
		});
	}

	/**
	 * Looked up lazily and cached, so the callbacks in refreshSearchStrings can use the fields
	 * directly once this getter has run.
	 */
	private ViewGroup getSpinnerProgressBar() {
		if (spinnerProgressBar == null) {
			spinnerProgressBar = (ViewGroup) findViewById(R.id.spinner_progress_bar);
		}
		return spinnerProgressBar;
	}
	
	private Spinner getSpinner() {
		if (spinner == null) {
			spinner = (Spinner) findViewById(R.id.twitter_selector_button);
		}
		return spinner;
	}
	
	/**
	 * Cached strings skip the network. Otherwise the spinner is hidden until brandInitialize
	 * answers. A null result leaves the progress bar showing and the spinner empty.
	 */
	private void refreshSearchStrings() {
		String searchStrings = app().getTwitterSearchStrings();
		if (searchStrings != null) {
			handleTwitterSearchStrings(searchStrings);
		} else {
			// Shows the spinner's progress bar while the strings are fetched. A non-null result or
			// an error swaps the spinner back.
			ViewUtils.switchViewsVisibility(getSpinnerProgressBar(), getSpinner());
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				@Override
				public void onResult(String result) {
					if (result != null) {
						handleTwitterSearchStrings(result);
						// The fields are used directly; they are already set because both getters
						// ran before the request started.
						ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
					}
				}

				@Override
				public void onError(String message, Throwable error) {
					ViewUtils.showShortToast(TwitterView.this, message);
					ViewUtils.switchViewsVisibility(spinner, spinnerProgressBar);
				}
			};
			AppHttpUtils.brandInitialize(callback, AppConfig.instance().getBrandName());
		}
	}

	/**
	 * Parses the search strings, fills the spinner with the tags and shows a toast if parsing fails.
	 *
	 * @param searchStrings
	 */
	private void handleTwitterSearchStrings(String searchStrings) {
		// A null tag list throws in the loop and ends in the catch with the error toast. An empty
		// list is not cached, but it still yields a spinner holding only the blocked-users entry.
		try {
			List<SearchTagItem> searchTagList = new ArrayList<SearchTagItem>();
			List<TagItem> tagList = JSONParserUtils.instance().getTwitterSearchStrings(searchStrings);
			if (tagList != null && tagList.size() > 0) {
				app().setTwitterSearchStrings(searchStrings);
			}
			for (TagItem item : tagList) {
				SearchTagItem searchTag = new SearchTagItem(item);
				searchTagList.add(searchTag);
			}
			// Lower weight sorts first, and the blocked-users entry is appended after sorting so
			// it always sits at the bottom.
			Collections.sort(searchTagList, new SearchStringsSortByWeight());
			searchTagList.add(new SearchTagItem(new TagItem("Blocked users")));
			plugSpinnerView(searchTagList);
		} catch (Exception e) {
			ViewUtils.showShortToast(this, R.string.twitter_search_strings_error);
		}
	}
	
	/**
	 * Re-parses the cached search strings and returns the first tag whose text equals tagName. It
	 * returns null when the name is null, nothing matches or the parser gives null.
	 */
	private SearchTagItem getTagByName(String tagName) {
		SearchTagItem item = null;
		List<TagItem> tagList = JSONParserUtils.instance().getTwitterSearchStrings(app().getTwitterSearchStrings());
		if (tagList != null && tagName != null) {
			for (TagItem tag : tagList) {
				if (tag != null && tag.toString().equals(tagName)) {
					item = new SearchTagItem(tag);
					break;
				}
			}
		}
		return item;
	}
	
	/**
	 * Matches by text, not identity, because getTagByName builds a new SearchTagItem. For example,
	 * a last tag "news" that sits third in the list gives 2, and no match gives null.
	 */
	private Integer getTagIndexInList(SearchTagItem tag, List<SearchTagItem> tags) {
		if (tag == null || tags == null) return null;
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).toString().equals(tag.toString())) {
				return i;
			}
		}
		return null;
	}

	private AppManager app() {
		return AppManager.instance();
	}
	
	/**
	 * Binds the tags to the spinner, routes later selections either to the blocked-users frame or
	 * to a tweet search, and then starts the first search.
	 */
	private void plugSpinnerView(final List<SearchTagItem> tagList) {
		ArrayAdapter<SearchTagItem> adapter = new ArrayAdapter<SearchTagItem>(TwitterView.this, R.layout.twitter_selector_spinner_style, tagList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getSpinner().setAdapter(adapter);
		getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (isFirstSpinnerCall) {
						isFirstSpinnerCall = false;
					} else {
						SearchTagItem tag = tagList.get(position);
						app().setLastUsedTag(tag.toString());
						// This relies on the label equalling the name given to the pseudo-tag in
						// handleTwitterSearchStrings. Any real tag with that label would also open
						// the blocked-users list.
						if ("Blocked users".equals(tag.getLabel())) {
							ViewUtils.switchViewsVisibility(listOfBlockedUsersFrame, tweetsListFrame);
							showBlockedUsers();
						} else {
							ViewUtils.switchViewsVisibility(tweetsListFrame, listOfBlockedUsersFrame);
							doSearch(tag);
						}
					}
				} catch (Exception e) {
	                String errorMessage = "Error on item selection" + (e != null ? e.getMessage() : " ");
	                registerErrorEvent(errorMessage);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
		// Restores the last used tag. If it is found at index 2, the spinner shows it and it is
		// searched. Otherwise the first tag in sorted order is searched without changing the
		// selection.
		SearchTagItem lastUsedTag = getTagByName(app().getLastUsedTag());
		Integer tagIndex = getTagIndexInList(lastUsedTag, tagList);
		if (tagIndex != null) {
			getSpinner().setSelection(tagIndex);
			doSearch(lastUsedTag);
		} else if (tagList.size() > 0) {
			doSearch(tagList.get(0));
		}
	}

	/**
	 * Rebuilds the blocked-users list from the local keeper. A read failure is logged and an empty
	 * list is shown.
	 */
	private void showBlockedUsers() {
		List<String> blockedUsers;
		try {
			blockedUsers = BlockedUserKeeper.instance().getBlockedUser();
		} catch (BlockedUsersException e) {
			String errorMessage = "Error with getting blocked users" + (e != null ? e.getMessage() : " ");
			registerErrorEvent(errorMessage);
			blockedUsers = new ArrayList<String>();
		}
		listOfBlockedUsers.setAdapter(getBlockedUserAdapter(blockedUsers));
	}

	/**
	 * Logs an analytics event with the tag's label before searching. A null tag does nothing.
	 */
	private void doSearch(SearchTagItem tag) {
		if (tag != null) {
			registerCustomGroupEvent("TwitterFeeds", "Twitter feeds:", tag.getLabel());
			searchTweetsForNext(tag.getTagItem());
		}
	}

	/**
	 * For example, a tag with three queries sets the count to 3. The callbacks take it to 2, 1 and
	 * 0, and only the third one publishes.
	 */
	private void searchTweetsForNext(TagItem tag) {
		if (tag != null && tag.getQuery() != null) {
			List<String> queries = tag.getQuery();
			ViewUtils.switchViewsVisibility(listProgressBar, tweetsList);
			// A new search number makes the callbacks of every earlier search drop their results,
			// so old tweets never mix into the new list and nothing waits for those threads.
			// The count equals the number of query threads about to start. Each thread's callback
			// decrements it once, and the one that brings it to zero publishes the list.
			final int search;
			synchronized (this) {
				searchThreadCount = queries.size();
				tweets = new ArrayList<Tweet>();
				search = ++searchNumber;
			}
			AsyncCallback<Tweet> callback = new AsyncCallback<Tweet>() {
				@Override
				public void onResult(List<Tweet> resultList) {
					synchronized(TwitterView.this) {
						if (search != searchNumber) {
							return;
						} else if (resultList != null) {
							tweets.addAll(resultList);
						}
						searchThreadCount--;
					}
					// Only the last callback of the current search updates the list. It posts
					// to the UI thread because callbacks arrive on the search threads.
					if (searchThreadCount == 0 && search == searchNumber) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewUtils.switchViewsVisibility(tweetsList, listProgressBar);

								// Filtering and sorting run on the UI thread on the list the
								// callbacks filled. deleteBlockedUsers returns a new list, so the
								// sort does not reorder the shared one.
								List<Tweet> updatedList = deleteBlockedUsers(tweets);
								Collections.sort(updatedList, new TweetSortByDate());
								tweetsList.setAdapter(getAdapter(updatedList));
							}
						});
					}
				}

				@Override
				public void onError(final String message, Throwable e) {
					synchronized(TwitterView.this) {
						// An earlier search's error is dropped. Zeroing the count ends this search:
						// its remaining callbacks never publish.
						if (search != searchNumber) {
							return;
						}
						searchThreadCount = 0;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewUtils.switchViewsVisibility(tweetsList, listProgressBar);
								ViewUtils.showShortToast(TwitterView.this, message);
							}
						});
					}
				}

			};
			// Each query gets its own thread, and every thread reports to this one shared
			// callback.
			for (String query : tag.getQuery()) {
				searchTweetsForQuery(query, callback);
			}
		}
	}

	/**
	 * Copies the tweets, skipping nulls and any author found in the local or the server block
	 * list. If the local list can't be read, only the server list is applied. The copy is made
	 * under the same lock the search callbacks take while adding tweets.
	 */
	private List<Tweet> deleteBlockedUsers(List<Tweet> tweets) {
		List<Tweet> updatedList = new ArrayList<Tweet>();
		List<String> blockedUserNames = null;
		try {
			blockedUserNames = BlockedUserKeeper.instance().getBlockedUser();
		} catch (Exception e) {
            String errorMessage = "Error with getting blocked users" + (e != null ? e.getMessage() : " ");
            registerErrorEvent(errorMessage);
		}

		synchronized (this) {
			for (Tweet tweet : tweets) {
				if (tweet != null) {
					String userName = tweet.getFromUser();
					// check the local block list
					if (blockedUserNames != null && blockedUserNames.contains(userName)) {
						continue;
					}
					// and the server block list
					if (blockedUsersFromServer != null && blockedUsersFromServer.contains(userName)) {
						continue;
					}
					updatedList.add(tweet);
				}
			}

			return updatedList;
		}
	}

	/**
	 * Uses the server block list cached in AppManager when it exists. Otherwise it parses the
	 * blocked users out of the same brandInitialize response that carries the search strings, and
	 * caches the parsed list only when it is non-null.
	 */
	private void refreshListOfBlockedUsers() {
		if (app() == null) throw new RuntimeException("AppManager doesn't initialized!!!");
		if (app().getServersBlockedUsers() != null) {
			blockedUsersFromServer = app().getServersBlockedUsers();
		} else {
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				@Override
				public void onResult(String result) {
					blockedUsersFromServer = JSONParserUtils.instance().getBlockedUsersData(result);
					if (blockedUsersFromServer != null) {
						app().setServersBlockedUsers(blockedUsersFromServer);
					}
				}

				@Override
				public void onError(String message, Throwable error) {
					ViewUtils.showShortToast(TwitterView.this, message);
				}
			};
			AppHttpUtils.brandInitialize(callback, AppConfig.instance().getBrandName());
		}
	}


	/**
	 * Runs the search on a background thread and passes its result to the callback.
	 *
	 * @param tweetsQuery - search query
	 * @param callback - results handler, called from the background thread
	 */
	private void searchTweetsForQuery(final String tweetsQuery, final AsyncCallback<Tweet> callback) {
		if (tweetsQuery != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Twitter twitter = new TwitterFactory().getInstance();
						Query query = new Query();
						query.setQuery(tweetsQuery);
						int tweetPerPage = 50;
						query.setRpp(tweetPerPage);
						QueryResult result = twitter.search(query);
						callback.onResult(result.getTweets());
					} catch (Exception e) {
						callback.onError("Can't get tweets from search", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Items are made unfocusable so row taps reach the list's item click listener. The ad banner
	 * is added only when shouldHaveAds allows it.
	 */
	private void plugListView() {
		tweetsList.setItemsCanFocus(false);
		if (shouldHaveAds()) {
			initAdsBanner();
		}
		tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
				try {
					Tweet item = (Tweet) tweetsList.getItemAtPosition(index);
					goToSingleTweet(item);
				} catch (Exception e) {
					String errorMessage = "Error while going to single tweet" + (e != null ? e.getMessage() : " ");
					registerErrorEvent(errorMessage);
				}
			}
		});
	}

	/**
	 * Clears the container first, so calling this again leaves exactly one ad view.
	 */
	private void initAdsBanner() {
		View adsWebView = ViewUtils.getAdsWebView(this, AppUtils.instance().getTwitterAdsUrl());
		ViewGroup adsContainer = (ViewGroup) findViewById(R.id.twitter_ads_container);
		adsContainer.removeAllViews();
		adsContainer.addView(adsWebView);
	}

	/**
	 * Recycles rows through their view holders. Each row shows the author, the text, the creation
	 * time when present and a 100 by 100 profile image. Item ids are the tweet ids.
	 */
	private ArrayAdapter<Tweet> getAdapter(final List<Tweet> items) {
		return new ArrayAdapter<Tweet>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
			private LayoutInflater mInflater = LayoutInflater.from(TwitterView.this);

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Tweet getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int i) {
				return items.get(i).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				ViewHolder.TwitterListItem viewHolder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.twiiter_item_layout, null);
					viewHolder = new ViewHolder.TwitterListItem();
					viewHolder.setImageView((ImageView) convertView.findViewById(R.id.item_image));
					viewHolder.setTitleView((TextView) convertView.findViewById(R.id.item_name));
					viewHolder.setInfoView((TextView) convertView.findViewById(R.id.description));
					viewHolder.setCreateAtView((TextView) convertView.findViewById(R.id.time_info));
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder.TwitterListItem) convertView.getTag();
				}

				Tweet item = items.get(position);
				if (item != null) {
					viewHolder.getTitleView().setText(items.get(position).getFromUser());
					viewHolder.getInfoView().setText(items.get(position).getText());
					SimpleDateFormat sdfInput = new SimpleDateFormat("MMM d hh:mm a");
					if (item.getCreatedAt() != null) {
						viewHolder.getCreateAtView().setText(sdfInput.format(items.get(position).getCreatedAt()));
					}
					ImageUtils.updateImage(items.get(position).getProfileImageUrl(), 100, 100, viewHolder.getImageView());
				}
				return convertView;
			}
		};
	}

	/**
	 * Shows each blocked name with an unblock button. Unblocking removes the name from the keeper
	 * and rebuilds the whole list through showBlockedUsers, which installs a new adapter.
	 */
	private ArrayAdapter<String> getBlockedUserAdapter(final List<String> items) {
		return new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, items) {
			private LayoutInflater mInflater = LayoutInflater.from(TwitterView.this);
			@Override
			public int getCount() {
					return items.size();
			}
			@Override
			public String getItem(int position) {
					return items.get(position);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup viewGroup) {
				ViewHolder.BlockedUserItem viewHolder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.blocked_user_item, null);
					viewHolder = new ViewHolder.BlockedUserItem();
					viewHolder.setTitleView((TextView) convertView.findViewById(R.id.blocked_user_name));
					Button unblockButton = (Button) convertView.findViewById(R.id.unblock_user_button);
					viewHolder.setUnblockButton(unblockButton);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder.BlockedUserItem) convertView.getTag();
				}

				// bound on every call so that a recycled row unblocks the user it currently shows
				Button unblockButton = (Button) convertView.findViewById(R.id.unblock_user_button);
				unblockButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String blockedUserName = items.get(position);
						try {
							BlockedUserKeeper.instance().removeFromBlockedUsers(blockedUserName);
						} catch (BlockedUsersException e) {
							String errorMessage = "Error with removing blocked users" + (e != null ? e.getMessage() : " ");
							registerErrorEvent(errorMessage);
						}
						showBlockedUsers();
					}
				});

				viewHolder.getTitleView().setText(items.get(position));

				return convertView;
			}
		};
	}

	/**
	 * Passes the tapped tweet to TweetView as an extra keyed by the Tweet class name. The answer
	 * comes back through onActivityResult, which branches only on the result code.
	 */
	protected void goToSingleTweet(Tweet item) {
		Intent tweetIntent = new Intent(getApplicationContext(), TweetView.class);
		tweetIntent.putExtra(Tweet.class.getCanonicalName(), item);
		startActivityForResult(tweetIntent, 2);
	}

	/**
	 * Reloading the tags re-plugs the spinner and searches the last used tag again, so the newly
	 * blocked author's tweets are filtered from the fresh list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code returned by the tweet screen: a blocked author reloads the
		// tags and a reply or retweet opens the tweet composer.
		if (resultCode == TweetView.RESULT_BLOCKED) {
			// refresh data
			refreshSearchStrings();
		} else if (resultCode == TweetView.RESULT_COMPOSE) {
			try {
				new TweetOperation(this, R.string.tweet_with_brand).perform();
			} catch (Exception e) {
				String errorMessage = "error with tweeting operation occurs" + (e != null ? e.getMessage() : " ");
				registerErrorEvent(errorMessage);
			}
		}
	}

	/**
	 * Orders tweets newest first, with null tweets last. For example, tweets created at 10:00 and
	 * 11:00 sort with 11:00 first.
	 */
	private class TweetSortByDate implements Comparator<Tweet> {
		@Override
		public int compare(Tweet tweet1, Tweet tweet2) {
			if (tweet1 == null && tweet2 == null) return 0;
			if (tweet1 == null) return 1;
			if (tweet2 == null) return -1;
			return tweet2.getCreatedAt().compareTo(tweet1.getCreatedAt());
		}
	}

	/**
	 * Orders tags by ascending weight, with nulls last. For example, weights 5, 1 and 3 sort as 1,
	 * 3, 5. Equal weights compare as 0, and Collections.sort is stable, so such tags keep their
	 * parsed order.
	 */
	private class SearchStringsSortByWeight implements Comparator<SearchTagItem> {
		@Override
		public int compare(SearchTagItem tag1, SearchTagItem tag2) {
			if (tag1 == null && tag2 == null) {
				return 0;
			} else if(tag1 == null) {
				return 1;
			} else if (tag2 == null) {
				return -1;
			} else if (tag1.getWeight() != tag2.getWeight()) {
				return tag1.getWeight() > tag2.getWeight() ? 1 : -1;
			} else {
				return 0;
			}
		}
	}

}
