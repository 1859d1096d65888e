/*
 * Actions that the login pages call back into their host: moving between pages, dialogs and
 * messages, choosing or removing saved accounts, the privacy checkbox state and rule pages, and
 * binding channel icons and buttons. It extends ContentListener, so the base class's back and
 * close buttons report to the same object that LoginLayout casts its callback to.
 */
package com.netease.mpay.view.content.login;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.login.activity.LoginActivityHelper;
import com.netease.mpay.server.response.LoginChannel;
import com.netease.mpay.storage.module.UserAccount;
import com.netease.mpay.view.content.ContentListener;
import com.netease.mpay.view.subview.DialogSubview;

public interface LoginCallback extends ContentListener {
    void startIntent(ActivityResultHandler result);
    void onUserSelected(UserAccount user);
    void setPageMode(int subViewId);
    void onRefresh();
    void fillAccount(String account);
    void hideKeyboard();
    void refreshPage();
    void removeUser(UserAccount user);
    void handleLoginResult(LoginActivityHelper.LoginResult loginResult);
    /**
     * The ok and cancel listeners are handed over as given; cancelButtonText labels the second
     * button.
     */
    void showDialog(String title, String message, DialogInterface.OnClickListener ok, String cancelButtonText, DialogInterface.OnClickListener cancel, boolean canceledOnTouchOutside);
    void showDialogWithCallback(String title, String message, DialogSubview.Callback callback);
    void showAccountError(String message);
    void showMessage(String message);
    void onBack();
    boolean isSmsLogin();
    void setIconResource(ImageView logoView, int loginChannel);
    void bindPrivacyView(View agreeContent, TextView agreeText, LoginChannel serverLoginInfo);
    void unbindPrivacyView(View agreeContent, TextView agreeText, LoginChannel serverLoginInfo);
    void openPrivacyRule();
    void openServiceRule();
    void bindChannelView(View loginButton, LoginChannel channel);

    void setAccountName(String accountName);

    void clearInput();

    boolean isPrivacyChecked();
    /**
     * LoginLayout calls this whenever it changes the tick state: on a tap on the privacy row, on a
     * checkbox change and after the confirm dialog is agreed.
     */
    void setPrivacyChecked(boolean value);

    void onAccountChanged(String account);

    void onPageShown();
}
