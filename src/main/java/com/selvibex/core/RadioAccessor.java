package com.selvibex.core;

/**
 * Controls the live radio stream. States: 1 playing, 2 stopped, 3 paused.
 */
public interface RadioAccessor {
    int PLAYING = 1;

    void play(String streamUrl);

    void pause();

    void stop();

    boolean isInState(int state);
}
