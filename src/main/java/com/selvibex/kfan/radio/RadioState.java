/*
 * A Parcelable wrapper around one int. writeToParcel writes it and CREATOR reads it back, so the
 * two must change together if fields are added.
 */
package com.selvibex.kfan.radio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The radio player's state, as the service hands it on: 1 playing, 2 stopped, 3 paused.
 */
public class RadioState implements Parcelable {
    /**
     * Stays 0 until setState is called.
     */
    private int state;

    public static final Parcelable.Creator<RadioState> CREATOR = new Parcelable.Creator<RadioState>() {
        @Override
        public RadioState createFromParcel(Parcel source) {
            RadioState radioState = new RadioState();
            // Reads the single int that writeToParcel wrote.
            radioState.setState(source.readInt());
            return radioState;
        }

        @Override
        public RadioState[] newArray(int size) {
            return new RadioState[size];
        }
    };

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
    }
}
