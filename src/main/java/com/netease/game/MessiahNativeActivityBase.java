package com.netease.game;

import android.app.NativeActivity;

/**
 * The engine's activity base: NativeActivity gives the window's surface to the subclass through
 * the SurfaceHolder callbacks.
 */
public class MessiahNativeActivityBase extends NativeActivity {
}
