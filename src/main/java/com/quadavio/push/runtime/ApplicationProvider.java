/*
 * Uses the content provider's startup, which Android runs while the app process starts and before
 * Application.onCreate, to hand the Application to PushActivityManager so activity tracking begins
 * without the host app calling anything. The data operations are stubs that return null or zero
 * and store nothing.
 */
package com.quadavio.push.runtime;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.quadavio.push.utils.log.ULog;

public class ApplicationProvider extends ContentProvider {
    private static final String TAG = "ApplicationProvider";

    @Override
    public boolean onCreate() {
        ULog.i(TAG, "onCreate()");
        // getContext() is null only before the provider is attached; the application context is
        // cast to Application because lifecycle callbacks can only be registered there.
        if (getContext() != null) {
            PushActivityManager.init((Application) getContext().getApplicationContext());
        }
        // Returning true reports that the provider loaded; a failure here would not stop tracking
        // from being set up.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return super.call(method, arg, extras);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
