package com.selvibex.kfan.radio;

import com.selvibex.kfan.radio.RadioState;

interface IRadioService {
    void play(String url);
    void stop();
    void pause();
    RadioState getState();
    boolean isInState(int state);
}
