/*
 * Opens the system image picker on creation, reads the chosen image's added and modified times
 * from the media store, and finishes. The static instance and the getters let other code read the
 * times after the activity has closed. Both times stay 0 if nothing was picked or the query found
 * no row.
 */
package com.netease.xyq;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the player pick one image from the album and keeps the picked image's times (seconds):
 * when it was added and when it was last changed.
 */
public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;
    /**
     * Set in onCreate and never cleared, so getInstance returns the last created activity, even
     * after it has finished.
     */
    private static ImagePickerActivity sInstance = null;
    private long mCreateTime = 0;
    private long mModifyTime = 0;

    public static ImagePickerActivity getInstance() {
        return sInstance;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        // Only a fresh start opens the picker; after recreation, the earlier request's result is
        // still delivered to onActivityResult, so starting again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            readTimes(data.getData());
        }
        // Finishes on every result, including a cancel, so the activity does not stay on screen.
        finish();
    }

    private void readTimes(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
        // try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column order follows the projection, so 0 is DATE_ADDED and 1 is DATE_MODIFIED,
                // both in seconds.
                mCreateTime = cursor.getLong(0);
                mModifyTime = cursor.getLong(1);
            }
        }
    }
}
