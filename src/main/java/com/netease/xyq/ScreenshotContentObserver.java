package com.netease.xyq;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Watches the media store's images: a new picture whose path names a screenshot folder goes to Lua
 * as OnScreenShot with its path, once.
 */
public class ScreenshotContentObserver extends ContentObserver {
    private final Context mContext;
    private String mLastPath = "";

    public ScreenshotContentObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            if (path != null && path.toLowerCase().contains("screenshot") && !path.equals(mLastPath)) {
                mLastPath = path;
                Cocos2dxHelper.sendMessageToLua("OnScreenShot", path);
            }
        } catch (SecurityException e) {
            // Without the media permission nothing is reported.
        }
    }
}
