/*
 * Binds to the Play services identifier service and waits up to 10 seconds for its binder. It then
 * makes one raw Binder call to read the id, and unbinds in a finally block once binding has
 * started, whatever the outcome.
 */
package com.quadavio.eventlog.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Play services identifier service without the Play
 * services library. Blocking: not on the main thread.
 */
class AdvertisingIdClient {

    static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        String getId() {
            return id;
        }
    }

    static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The wait below can block the caller for up to 10 seconds, so a call from the main thread
        // is refused outright.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        final CompletableFuture<IBinder> binders = new CompletableFuture<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.complete(service);
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // The service bound but handed back no binder; null is passed on and becomes an
                // IOException below.
                binders.complete(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Throws TimeoutException when no callback arrives within 10 seconds; the finally
            // block still unbinds.
            IBinder binder = binders.get(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("Google Play services gave no binder");
            return new AdInfo(readId(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the remote interface's descriptor, or the service rejects the
            // call.
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // Flags 0 make this a synchronous call that fills reply before it returns.
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the id string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
