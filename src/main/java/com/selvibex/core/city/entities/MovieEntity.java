/*
 * Serves two shapes: getMovieItems sets movieId, title and the shared fields, while getShowTimes
 * sets only movieId, movieName, theaterId, theaterName and time.
 */
package com.selvibex.core.city.entities;

/**
 * A movie, or one show time of a movie at a theater.
 */
public class MovieEntity extends BaseCityEntity {
    private String movieId;
    private String title;
    private String movieName;
    private String theaterId;
    private String theaterName;
    private String time;

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    /**
     * Set by getMovieItems only; for a show-time entity it stays null, and so does toString.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    /**
     * theaterId and theaterName tie a show time to its theater; getShowTimes reads them from
     * "theater_id" and "theater_name".
     */
    public String getTheaterId() {
        return theaterId;
    }

    public void setTheaterId(String theaterId) {
        this.theaterId = theaterId;
    }

    public String getTheaterName() {
        return theaterName;
    }

    public void setTheaterName(String theaterName) {
        this.theaterName = theaterName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return title;
    }
}
