/*
 * Base class for screens that take over an Activity's whole content. show() applies the login
 * theme, inflates layoutRes, wires the back and close buttons to the shared ContentListener and
 * sets up the age-tips icon. It calls the subclass's bindContent() last, so subclasses can look up
 * views in the freshly inflated layout. The bind helpers look their views up lazily and keep them
 * in fields, so later calls from subclasses reuse the same views and only change visibility and
 * click handling.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsHelper;
import com.netease.mpay.widget.DebounceClickListener;

public abstract class BaseContentView {

    final public Activity activity;
    /**
     * Untyped payload that each subclass casts to its own type in bindContent(); setData only
     * replaces the reference and does not rebind views that are already shown.
     */
    public Object data;
    public final ContentListener callback;
    /**
     * Both button views stay null until show() runs, and stay null if the layout has no view with
     * the matching id, in which case the bind helpers do nothing.
     */
    public View goBackView;
    public View closeView;
    protected int layoutRes;
    protected ImageView ageTipsView;
    /**
     * The four-argument constructor fills this with AgeTipsHelper.DEFAULT_CONFIG; bindAgeTips
     * dereferences it, so it must not be null.
     */
    protected AgeTipsHelper.Config tipsConfig;

    public BaseContentView(Activity activity, Object data, ContentListener callback, int layoutRes) {
        this(activity, data, callback, layoutRes, AgeTipsHelper.DEFAULT_CONFIG);
    }

    public BaseContentView(Activity activity, Object data, ContentListener callback, int layoutRes, AgeTipsHelper.Config config) {
        this.activity = activity;
        this.data = data;
        this.callback = callback;
        this.layoutRes = layoutRes;
        this.tipsConfig = config;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public final void show() {
        if (activity == null){
            return;
        }
        // The theme is set before setContentView so the views inflated from layoutRes pick up its
        // attributes.
        activity.setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
        activity.setContentView(layoutRes);
        // Looking the back view up here means the null check in bindGoBackButton finds it already
        // cached.
        goBackView = activity.findViewById(R.id.netease_mpay__go_back);
        // Both buttons start visible; subclasses hide them later by calling the same helpers with
        // false, as LoginLayout does.
        bindGoBackButton(true);
        bindCloseButton(true);
        bindAgeTips(tipsConfig);
        bindContent();
    }

    protected void bindAgeTips(final AgeTipsHelper.Config config) {
        if (activity == null){
            return;
        }
        if (ageTipsView == null) {
            ageTipsView = (ImageView) activity.findViewById(R.id.netease_mpay__icon_agetips);
        }
        if (ageTipsView != null) {
            // The icon is hidden when the config is disabled or has no icon; otherwise it is shown
            // and its clicks go to config.listener when that is set.
            if (!config.enabled || config.icon == null) {
                ageTipsView.setVisibility(View.GONE);
            } else {
                ageTipsView.setVisibility(View.VISIBLE);
                ageTipsView.setOnClickListener(new DebounceClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        if (config.listener != null) {
                            config.listener.onClick();
                        }
                    }
                }.build());

                AgeTipsHelper.bindIcon(activity,ageTipsView,config);
            }
        }
    }

    public void release() {
    }

    protected void bindCloseButton(boolean enabled) {
        if (activity == null){
            return;
        }
        if (closeView == null) {
            closeView = activity.findViewById(R.id.netease_mpay__close_window);
        }
        if (closeView != null) {
            // setOnClickListener replaces the previous listener, so calling this once per page
            // switch does not pile up handlers.
            closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            closeView.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    // callback is used without a null check, so every subclass must pass a
                    // non-null listener.
                    callback.onClose();
                }
            }.build());
        }
    }

    protected void bindGoBackButton(boolean enabled) {
        if (activity == null){
            return;
        }
        if (goBackView == null) {
            goBackView = activity.findViewById(R.id.netease_mpay__go_back);
        }
        if (goBackView != null) {
            goBackView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            goBackView.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    callback.onGoBack();
                }
            }.build());
        }
    }

    /**
     * Runs only from show(), after the layout is inflated and the base buttons and age tips are
     * bound.
     */
    protected abstract void bindContent();
}
