/*
 * Base for pages that run inside a FragmentActivity: nearly every lifecycle and event hook is an
 * empty default that a subclass overrides, and the rest are shared helpers. The page keeps the
 * host activity, the intent data a subclass parses, its title, and an error dialog created on
 * first use. Page-name calls reach the activity only when it implements PageNameHolder. Title and
 * action-bar calls change the host's views directly unless the host is an MpayActivity.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.ErrorDialog;
import com.netease.mpay.widget.ViewUtils;

public abstract class BasePage {
    public final FragmentActivity activity;
    protected IntentData intentData;
    protected String title;

    private ErrorDialog toaster;

    /**
     * The title starts as an empty string rather than null, and the toaster stays null until
     * getToaster first needs it.
     */
    public BasePage(FragmentActivity activity) {
        this.activity = activity;
        this.title = "";
        this.toaster = null;
    }

    /**
     * Returns null by default, so the page supplies no custom view for any name.
     */
    public View createView(String name, Context context, AttributeSet attrs) {
        return null;
    }

    protected abstract IntentData parseIntent(Intent intent);

    public void onEnter() {

    }

    public void applyWindowStyle() {
        Activity host = activity;
        FeatureSupport.applyWindowStyle(host, host.getWindow());
    }

    public void launchIntent() {
        // If either the intent data or its config is null, the call returns and the activity is
        // left unchanged.
        if (intentData == null || intentData.getConfig() == null) {
            return;
        }
        FeatureSupport.applyIntentConfig(activity, intentData.getConfig());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler handler) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onTouchEvent(MotionEvent t) {
    }

    public void onFocusChanged(boolean hasWindowFocus) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onSaveState(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * By default the page does not claim the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public boolean onKeyDown() {
        return false;
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    protected void onInit() {
    }

    public void onShow() {

    }

    public void onHide() {
    }

    public void onReady() {
    }

    /**
     * Every toast goes through the one dialog that getToaster keeps for this page.
     */
    protected void toast(String msg) {
        getToaster().show(msg);
    }

    public String getPageName2() {
        // Hosts that do not implement PageNameHolder have no page name, so this returns null.
        if (activity instanceof PageNameHolder) {
            return ((PageNameHolder) activity).getPageName();
        }
        return null;
    }

    public boolean isTabletLayout() {
        return ViewUtils.isTablet(activity);
    }

    /**
     * The dialog is built against the host activity on first use and reused after that.
     */
    protected ErrorDialog getToaster() {
        if (toaster == null) {
            toaster = new ErrorDialog(activity);
        }
        return toaster;
    }

    /**
     * Does nothing when the host does not implement PageNameHolder.
     */
    public void setIgnored2(boolean ignored) {
        if (activity instanceof PageNameHolder) {
            ((PageNameHolder) activity).setIgnored(ignored);
        }
    }

    public void setActionBarVisible(boolean visible) {
        // Layouts without this view are allowed, and the visibility change is simply skipped.
        View actionbar = activity.findViewById(R.id.netease_mpay__actionbar);
        if (actionbar != null) {
            actionbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        // A null title becomes "", so this.title is never null.
        if (title == null) {
            title = "";
        }
        this.title = title;

        // An MpayActivity sets its own action-bar title. Any other host has its title TextView set
        // directly, but only when the action bar view is present.
        if (activity instanceof MpayActivity) {
            ((MpayActivity) activity).setActionBarTitle(this.title);
        } else {
            // Pages hosted without an action bar have no title view to update
            if (activity.findViewById(R.id.netease_mpay__actionbar) == null) {
                return;
            }
            ((TextView) activity.findViewById(R.id.netease_mpay__action_title)).setText(this.title);
        }
    }

    /**
     * Does nothing when the host does not implement PageNameHolder.
     */
    public void setPageName2(String name) {
        if (activity instanceof PageNameHolder) {
            ((PageNameHolder) activity).setPageName(name);
        }
    }
}
