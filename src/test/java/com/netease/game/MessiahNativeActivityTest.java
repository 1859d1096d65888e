package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.cocos2dx.lib.EngineRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessiahNativeActivityTest {
    private ActivityController<MessiahNativeActivity> controller;

    @Before
    public void launch() {
        EngineRecord.clear();
        // The device's battery state, which Android keeps as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 2));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(MessiahNativeActivity.class, launcher).setup();
    }

    @Test
    public void launchRegistersTheHelpersAndResumesTheEngine() {
        assertTrue(EngineRecord.calls().contains("NativeRegisterActivity()"));
        assertEquals(1, EngineRecord.argsOf("NativeOnResume").size());
    }
}
