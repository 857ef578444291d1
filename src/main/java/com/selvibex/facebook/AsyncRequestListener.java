package com.selvibex.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API listener that hands on the answer as JSON; an answer that is no JSON object comes
 * as null.
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {
    private static final String TAG = "AsyncRequestListener";

    public abstract void onComplete(JSONObject obj);

    @Override
    public void onComplete(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "the answer is no JSON object", e);
            obj = null;
        }
        onComplete(obj);
    }

    @Override
    public void onIOException(IOException e) {
        Log.e(TAG, "the request failed", e);
    }
}
