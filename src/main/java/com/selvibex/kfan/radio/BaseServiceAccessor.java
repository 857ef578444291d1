/*
 * The constructor binds to getServiceClass() with BIND_AUTO_CREATE. The connection wraps the
 * binder with createServiceStub() and keeps the result, and clears it on disconnect. Because
 * binding is asynchronous, getService() returns null until the service connects and again after it
 * disconnects.
 */
package com.selvibex.kfan.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service of this app and keeps its interface once it is connected.
 */
public abstract class BaseServiceAccessor<T> {
    private T service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Called when the bind completes, which may be well after the constructor has
            // returned.
            service = createServiceStub(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, callers get null again and must check for it.
            service = null;
        }
    };

    public BaseServiceAccessor(Context context) {
        // getServiceClass() is called from the superclass constructor, before the subclass's
        // fields are set, so it must not depend on them.
        context.bindService(new Intent(context, getServiceClass()), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null until the service is connected.
     */
    protected T getService() {
        return service;
    }

    protected abstract T createServiceStub(IBinder binder);

    protected abstract Class<?> getServiceClass();
}
