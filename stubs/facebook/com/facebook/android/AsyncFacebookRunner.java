package com.facebook.android;

import java.io.IOException;

/**
 * Stand-in for the Facebook SDK's asynchronous Graph API runner: runs a {@link Facebook#request}
 * off the main thread and hands the answer to the listener on that thread.
 */
public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);
    }

    private Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(facebook.request(graphPath));
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }).start();
    }
}
