package com.netease.mpay;

import android.app.Activity;

/**
 * An activity that already stands for a plug-in's host, so it is never wrapped again.
 */
public class ProxyActivity extends Activity {
}
