/*
 * Drives a real-name verification screen through three subviews held by one switcher: input (type
 * 1), confirm (type 2) and info (type 3). bindContent opens the input subview. Entering an ID
 * card, or a RealnameResponse arriving through applyResponse, updates the outer fields and moves
 * to confirm, which reads those fields. Confirm can go back to input or open info, and info closes
 * back to confirm. Other events pass through anonymous callbacks to the RealnameListener, and
 * release also releases the switcher's current subview.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.task.core.TaskCallback.TaskError;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameVerifyCallback;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.RealnameUpdateTask;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.view.subview.RealnameConfirmSubview;
import com.netease.mpay.view.subview.RealnameInfoSubview;
import com.netease.mpay.view.subview.RealnameInputSubview;
import com.netease.mpay.view.subview.Subview;
import com.netease.mpay.view.subview.SubviewSwitcher;

import java.util.ArrayList;

public class RealnameContent extends BaseContentView {

    /**
     * These fields, down to faceToken, are shared by the input callbacks, applyResponse and the
     * confirm params; they keep their default null or false until one of those writes them.
     */
    private String name;
    private String idCard;
    private String mobile;
    private String email;
    private boolean verified;
    private String faceToken;
    /**
     * Built at field initialization, after the super constructor has run; its createSubview reads
     * data, callback and the fields above at the time it is called.
     */
    private final RealnameSwitcher switcher = new RealnameSwitcher();

    public RealnameContent(Activity activity, RealnameParams data, RealnameListener callback) {
        super(activity, data, callback, R.layout.netease_mpay__realname);
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(false);
        switcher.switchTo(1);
    }

    public void applyResponse(RealnameResponse resp) {
        // Every field is overwritten, including faceToken, so values stored from earlier input are
        // replaced by the response.
        this.name = resp.name;
        this.idCard = resp.idCard;
        this.mobile = resp.mobile;
        this.email = resp.email;
        this.verified = resp.verified;
        this.faceToken = resp.faceToken;
        showConfirm();
    }

    private void showConfirm() {
        // A confirm subview that already exists keeps the params it was built with, so it is
        // handed new ones from the current fields; when there is none yet, the instanceof check
        // skips this and createSubview case 2 builds params from the same fields.
        Subview v = switcher.getSubview(2);
        if (v instanceof RealnameConfirmSubview) {
            ((RealnameConfirmSubview) v).setParams(new RealnameConfirmSubview.Params(name, idCard, email, mobile, verified,
                    ((RealnameParams) data).hint, ((RealnameParams) data).isLocked).withFaceToken(faceToken));
        }
        // Params are set before switching, so the confirm subview has current values when it is
        // shown.
        switcher.switchTo(2);
    }

    /**
     * Constructor-time inputs. message seeds the input subview and rulesText seeds the info
     * subview, while the confirm subview reads the outer fields instead.
     */
    public static class RealnameParams {
        /**
         * forced selects the input subview's tag and is also passed into its params.
         */
        boolean forced;
        boolean isVerified;
        String message;
        String rulesText;
        /**
         * Raw list forwarded only to the input subview's params.
         */
        ArrayList idRegions;
        /**
         * hint and isLocked go into every confirm params built, both in showConfirm and in
         * createSubview.
         */
        String hint;
        boolean isLocked;
        boolean isOnline;

        public RealnameParams(boolean forced, boolean isVerified, String message, String rulesText, ArrayList idRegions, String hint, boolean isLocked, boolean isOnline) {
            this.forced = forced;
            this.isVerified = isVerified;
            this.message = message;
            this.rulesText = rulesText;
            this.idRegions = idRegions;
            this.hint = hint;
            this.isLocked = isLocked;
            this.isOnline = isOnline;
        }
    }

    public interface RealnameListener extends ContentListener {
        void onSwitchAccount();

        void onContactService();

        void onUpdateRealname(String realname, String idRegionCode, String idRegionName, String idNum, String verifyToken, RealnameUpdateTask.Listener listener);

        void onDismiss(boolean authed, boolean adult);

        void onTaskError(TaskError err, String message);

        void onHelp(String url);

        void onConfirm(boolean authed, boolean adult);

        void onFaceDetect(GLFaceDetectData faceImageData, RealnameVerifyCallback callback);

        void onVerifyInput(String realname, String idNum, String verifyToken, RealnameVerifyTask.Listener listener);
    }

    private class RealnameSwitcher extends SubviewSwitcher {

        @Override
        protected String subviewTag(int type) {
            // Types 1 and 2 have tags; type 3, the info subview, gets null, like any unknown type.
            switch (type) {
                case 1:
                    // The input subview's tag depends on forced, so forced and optional entry
                    // get different tags.
                    return ((RealnameParams) data).forced ? "realname_ondoing_times_up" : "realname_ondoing_time_left";
                case 2:
                    return "realname_confirm";
            }
            return null;
        }

        @Override
        public Subview createSubview(int type) {
            switch (type) {
                case 1:
                    // Input params come only from the constructor params; this subview never reads
                    // the outer fields.
                    RealnameParams params = (RealnameParams) data;
                    return new RealnameInputSubview(activity, new RealnameInputSubview.Params(params.forced, params.isVerified, params.message, params.idRegions, params.isOnline), new RealnameInputSubview.Callback() {
                        @Override
                        public void onCancel() {
                            ((RealnameListener) callback).onCancel();
                        }

                        @Override
                        public void showToast(String errMsg) {
                            ((RealnameListener) callback).showToast(errMsg);
                        }

                        @Override
                        public void onVerifyInput(String realname, String idNum, String verifyToken, RealnameVerifyTask.Listener listener) {
                            RealnameContent.this.name = realname;
                            RealnameContent.this.mobile = idNum;
                            RealnameContent.this.email = verifyToken;
                            // faceToken is cleared on new input, so a token from an earlier
                            // response does not reach a confirm subview built afterwards.
                            RealnameContent.this.faceToken = null;
                            ((RealnameListener) callback).onVerifyInput(realname, idNum, verifyToken, listener);
                        }

                        @Override
                        public void onIdCardEntered(String idCard, boolean hasShown) {
                            // Entering an ID card moves input to confirm: idCard and verified
                            // (taken from hasShown) are stored, then showConfirm refreshes the
                            // params and switches.
                            RealnameContent.this.idCard = idCard;
                            RealnameContent.this.verified = hasShown;
                            showConfirm();
                        }

                        @Override
                        public void onContactService() {
                            ((RealnameListener) callback).onContactService();
                        }

                        @Override
                        public void onSwitchAccount() {
                            ((RealnameListener) callback).onSwitchAccount();
                        }
                    });
                case 2:
                    // Confirm params combine the outer fields with hint and isLocked from the
                    // constructor params, with faceToken attached through withFaceToken.
                    params = (RealnameParams) data;
                    return new RealnameConfirmSubview(activity, new RealnameConfirmSubview.Params(name, idCard, email, mobile, verified, params.hint, params.isLocked).withFaceToken(faceToken), new RealnameConfirmSubview.Callback() {

                        @Override
                        public void onConfirm(boolean authed, boolean adult) {
                            ((RealnameListener) callback).onConfirm(authed, adult);
                        }

                        @Override
                        public void onBackToInput() {
                            // Going back stays inside this content: it switches to input without
                            // telling the listener.
                            switcher.switchTo(1);
                        }

                        @Override
                        public void onUpdateRealname(String realname, String idRegionCode, String idRegionName, String idNum, String verifyToken, RealnameUpdateTask.Listener listener) {
                            ((RealnameListener) callback).onUpdateRealname(realname, idRegionCode, idRegionName, idNum, verifyToken, listener);
                        }

                        @Override
                        public void onShowInfo() {
                            // Opening info is also local, and info's onClose returns to type 2.
                            switcher.switchTo(3);
                        }

                        @Override
                        public void onDismiss(boolean authed, boolean adult) {
                            ((RealnameListener) callback).onDismiss(authed, adult);
                        }

                        @Override
                        public void onClose() {
                            ((RealnameListener) callback).onClose();
                        }

                        @Override
                        public void onTaskError(TaskError err, String message) {
                            ((RealnameListener) callback).onTaskError(err, message);
                        }

                        @Override
                        public void onHelp(String url) {
                            ((RealnameListener) callback).onHelp(url);
                        }

                        @Override
                        public void showToast(String err) {
                            ((RealnameListener) callback).showToast(err);
                        }

                        @Override
                        public void onFaceDetect(GLFaceDetectData faceImageData, RealnameVerifyCallback callback) {
                            ((RealnameListener) RealnameContent.this.callback).onFaceDetect(faceImageData, callback);
                        }
                    });
                case 3:
                    // The info subview shows the rulesText from the constructor params, not the
                    // idCard field updated by input or a response.
                    return new RealnameInfoSubview(activity, ((RealnameParams) data).rulesText, new RealnameInfoSubview.Callback() {
                        @Override
                        public void onClose() {
                            // Closing info returns to confirm, not to input.
                            switcher.switchTo(2);
                        }
                    });
            }
            // Unknown types give no subview.
            return null;
        }

    }

    @Override
    public void release() {
        super.release();
        // After the base release, only the subview current at that moment is released here.
        Subview v = switcher.getCurrent();
        if (v != null) {
            v.release();
        }
    }
}
