package com.netease.xyq;

import android.os.FileObserver;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;

/**
 * Watches the screenshot folder: each picture written there goes to Lua as OnScreenShot with its
 * path.
 */
public class XyqObserver extends FileObserver {
    private final String mPath;

    public XyqObserver(String path) {
        super(new File(path), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        mPath = path;
    }

    @Override
    public void onEvent(int event, String name) {
        if (name != null) {
            Cocos2dxHelper.sendMessageToLua("OnScreenShot", new File(mPath, name).getPath());
        }
    }
}
