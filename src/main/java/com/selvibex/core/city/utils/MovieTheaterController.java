package com.selvibex.core.city.utils;

import android.util.Log;

import com.selvibex.core.api.AsyncCallback;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.city.entities.MovieEntity;
import com.selvibex.core.city.entities.TheaterEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide cache of show times, movies and theaters. Each list counts as loaded once it is
 * non-null, even when it is empty.
 */
public class MovieTheaterController {

	private static MovieTheaterController _sharedInstance;

	private List<BaseCityEntity> showTimes;

	private List<BaseCityEntity> movies;

	private List<BaseCityEntity> theaters;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static MovieTheaterController instance() {
		if (null == _sharedInstance) {
			_sharedInstance = new MovieTheaterController();
		}
		return _sharedInstance;
	}

	private MovieTheaterController() {

	}

	public boolean isShowTimesLoaded() {
		return showTimes != null;
	}

	public synchronized void saveShowTimes(List<BaseCityEntity> showTimes) {
		this.showTimes = showTimes;
		notifyAll();
	}

	public boolean isMoviesLoaded() {
		return movies != null;

	}

	public synchronized void saveMovies(List<BaseCityEntity> movies) {
		this.movies = movies;
		notifyAll();
	}

	public boolean isTheatersLoaded() {
		return theaters != null;
	}

	public synchronized void saveTheaters(List<BaseCityEntity> theaters) {
		this.theaters = theaters;
		notifyAll();
	}

	/**
	 * Maps theater name to all times of one movie, in show-time order. Repeated theaters are
	 * joined with " | ", e.g. "7:00 | 9:30". Keys keep first-seen order. Returns an empty map when
	 * no show time matches or none could be loaded.
	 */
	public Map<String, String> getTheatersToMovieMap(String movieId) {
		Map<String, String> linkingMap = new LinkedHashMap<String, String>();
		// Starts a fetch and waits up to 8000 ms for its callback to fill showTimes. The loop
		// below reads the list straight after.
		if (!isShowTimesLoaded()) {
			requestShowTimes();
			delay(8000);
			// The wait can end before the list arrives; then nothing is known yet.
			if (!isShowTimesLoaded()) {
				return linkingMap;
			}
		}
		// Every show-time entry is cast to MovieEntity.
		for (BaseCityEntity item : showTimes) {
			if (movieId.equals(((MovieEntity) item).getMovieId())) {
				String theaterName = ((MovieEntity) item).getTheaterName();
				if (linkingMap.containsKey(theaterName)) {
					String time = linkingMap.get(theaterName);
					time = time + " | " + ((MovieEntity) item).getTime();
					linkingMap.put(theaterName, time);
				} else {
					linkingMap.put(theaterName, ((MovieEntity) item).getTime());
				}
			}
		}
		return linkingMap;
	}

	/**
	 * Mirror of getTheatersToMovieMap: maps movie name to its times at one theater, joined with "
	 * | ".
	 */
	public Map<String, String> getMoviesToTheaterMap(String theaterId) {
		Map<String, String> linkingMap = new LinkedHashMap<String, String>();
		if (!isShowTimesLoaded()) {
			requestShowTimes();
			delay(8000);
			// The wait can end before the list arrives; then nothing is known yet.
			if (!isShowTimesLoaded()) {
				return linkingMap;
			}
		}
		for (BaseCityEntity item : showTimes) {
			if (theaterId.equals(((MovieEntity) item).getTheaterId())) {
				String movieName = ((MovieEntity) item).getMovieName();
				if (linkingMap.containsKey(movieName)) {
					String time = linkingMap.get(movieName);
					time = time + " | " + ((MovieEntity) item).getTime();
					linkingMap.put(movieName, time);
				} else {
					linkingMap.put(movieName, ((MovieEntity) item).getTime());
				}
			}

		}
		return linkingMap;
	}

	/**
	 * Exact, case-sensitive name match. Returns the first match, or null if there is none or the
	 * list could not be loaded.
	 */
	public BaseCityEntity getTheaterByName(String theaterName) {
		if (!isTheatersLoaded()) {
			requestAllTheaters();
			delay(8000);
			// The wait can end before the list arrives; then nothing is known yet.
			if (!isTheatersLoaded()) {
				return null;
			}
		}
		for (BaseCityEntity theaterEntity : theaters) {
			if (theaterName.equals(((TheaterEntity) theaterEntity).getName())) {
				return theaterEntity;
			}
		}
		return null;

	}

	/**
	 * Same as getTheaterByName, but matches the movie title.
	 */
	public BaseCityEntity getMovieByName(String moviesName) {
		if (!isMoviesLoaded()) {
			requestAllMovies();
			delay(8000);
			// The wait can end before the list arrives; then nothing is known yet.
			if (!isMoviesLoaded()) {
				return null;
			}
		}
		for (BaseCityEntity movieItem : movies) {
			if (moviesName.equals(((MovieEntity) movieItem).getTitle())) {
				return movieItem;
			}
		}
		return null;
	}

	/**
	 * Fires all three fetches without waiting. Each callback replaces its cached list when it
	 * arrives.
	 */
	public void requestData() {
		requestShowTimes();
		requestAllMovies();
		requestAllTheaters();
	}

	/**
	 * Waits on this object's monitor for up to millisec, or until a list is saved. Any Throwable
	 * is logged and swallowed, so the caller always continues and checks its list again. The
	 * answers arrive on the main thread, so the maps are built off it.
	 */
	private synchronized void delay(int millisec) {
		try {
			wait(millisec);
		} catch (Throwable e) {
			Log.e("MovieTheaterController", "waiting error");
		}
	}

	private void requestShowTimes() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				List<BaseCityEntity> showTimes = CityJSONParser
						.getShowTimes(result);
				saveShowTimes(showTimes);
			}

		};
		CityHttpUtils.getShowTimes(callback);
	}

	private void requestAllMovies() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				List<BaseCityEntity> movies = CityJSONParser
						.getMovieItems(result);
				saveMovies(movies);
			}

		};
		CityHttpUtils.getMovies(callback, null);

	}

	private void requestAllTheaters() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				List<BaseCityEntity> theaters = CityJSONParser
						.getTheaterItems(result);
				saveTheaters(theaters);
			}
		};
		CityHttpUtils.getTheaters(callback, null);
	}

}
