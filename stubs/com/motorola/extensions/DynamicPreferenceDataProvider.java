/*
 * Stand-in for the extensions library's DynamicPreferenceDataProvider, through which the settings
 * host asks an app for preference values. That library is not served by any registry.
 */
package com.motorola.extensions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Answers a query of content://<getAuthority()>/<key> with one row holding getString(key).
 */
public abstract class DynamicPreferenceDataProvider extends ContentProvider {

    protected abstract String getAuthority();

    /**
     * The base knows no key.
     */
    protected String getString(String key) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!getAuthority().equals(uri.getAuthority())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
        cursor.addRow(new Object[] { getString(uri.getLastPathSegment()) });
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
