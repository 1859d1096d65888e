package com.netease.mpay.intent;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Opens the page again from its own intent, closing the current one.
 */
public class ActivityLauncher {
    public void launch(FragmentActivity activity) {
        Intent intent = new Intent(activity.getIntent());
        activity.startActivity(intent);
        activity.finish();
    }
}
