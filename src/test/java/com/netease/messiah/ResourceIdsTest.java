/*
 * Checks that the hand-written R resolves to the same resources as the generated R.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R keeps the ids of the resources that aapt builds (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void handWrittenIdsReachTheResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(com.netease.mhxyzxqy.R.string.app_name), context.getString(R.string.app_name));
        Drawable icon = context.getDrawable(R.drawable.icon);
        // Pixel width times 160 over the density gives dp, so at 320 dpi a 96 px icon is 48 dp.
        assertEquals(48, icon.getIntrinsicWidth() * 160 / context.getResources().getDisplayMetrics().densityDpi);
    }
}
