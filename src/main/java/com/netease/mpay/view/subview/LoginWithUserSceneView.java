package com.netease.mpay.view.subview;

import android.app.Activity;

/**
 * The stored-user page as a game scene opens it: the same page.
 */
public class LoginWithUserSceneView extends LoginWithUserView {
    public LoginWithUserSceneView(Activity activity, Params params, Callback callback) {
        super(activity, params, callback);
    }
}
