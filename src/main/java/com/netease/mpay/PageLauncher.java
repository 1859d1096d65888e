package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.IntentData;

/**
 * Opens a page in the host activity (MpayActivity): the intent names the page and carries its data.
 */
public class PageLauncher {
    public enum Page {
        PermissionActivity("com.netease.mpay.PermissionActivityHandler"),
        WebLinksActivity("com.netease.mpay.WebLinksHandler"),
        AlipayVerifyActivity("com.netease.mpay.realname.activity.AlipayVerifyActivity"),
        SetRealnameActivity("com.netease.mpay.realname.activity.SetRealnameNativeActivity"),
        LoginActivity("com.netease.mpay.login.activity.LoginPage");

        final String pageClass;

        Page(String pageClass) {
            this.pageClass = pageClass;
        }
    }

    public static Intent createIntent(Context context, Page page, IntentData data) {
        Intent intent = new Intent(context, MpayActivity.class).putExtra(MpayActivity.EXTRA_PAGE, page.name());
        return data.putInto(intent);
    }

    /**
     * With a request code the caller gets the page's result in onActivityResult.
     */
    public static void start(FragmentActivity activity, Page page, IntentData data, Bundle options, Integer requestCode) {
        Intent intent = createIntent(activity, page, data);
        if (requestCode == null) {
            activity.startActivity(intent, options);
        } else {
            activity.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * The page an intent names, built for the host; null when the intent names none.
     */
    static BasePage createPage(FragmentActivity host, Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(MpayActivity.EXTRA_PAGE);
        if (name == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(Page.valueOf(name).pageClass);
            return (BasePage) cls.getConstructor(FragmentActivity.class).newInstance(host);
        } catch (Exception e) {
            Logger2.error(e);
            return null;
        }
    }
}
