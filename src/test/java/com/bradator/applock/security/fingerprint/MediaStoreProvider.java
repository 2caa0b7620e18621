/*
 * Answers content queries for authority media from two in-memory file lists, so gallery loading
 * sees real files the tests wrote. query picks the list from the URI path, insert returns a fixed
 * row URI, and the other operations change nothing.
 */
package com.bradator.applock.security.fingerprint;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Test MediaStore (authority {@code media}): the seven columns FAGalleryLoader asks for, over real files. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Tests add files here before a screen queries; each file becomes one row, in list order, with
     * no filtering by selection or sort order.
     */
    final List<File> images = new ArrayList<>();
    final List<File> videos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows in the loader's projection order: DISPLAY_NAME, TITLE, DATA, WIDTH, HEIGHT, SIZE, DATE_MODIFIED. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A URI with a video path segment reads videos; every other URI reads images.
        for (File f : uri.getPathSegments().contains("video") ? videos : images) {
            // Width and height are always 640 and 480, size is the file length, and DATE_MODIFIED
            // is in seconds: 90500 ms gives 90.
            cursor.addRow(new Object[]{f.getName(), f.getName(), f.getPath(), "640", "480",
                    String.valueOf(f.length()), f.lastModified() / 1000});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert names row 1 under the given URI; VaultTest registers an output stream for
        // that same URI to capture shared bytes.
        return ContentUris.withAppendedId(uri, 1);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
