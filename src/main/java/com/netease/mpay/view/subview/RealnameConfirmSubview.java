/*
 * Shows the name and a masked ID number from Params and wires the page's buttons to the Callback.
 * The confirm button sends the identity with whatever faceToken the Params hold, then passes the
 * result's verified and adult flags to onConfirm, or the error to onTaskError. The face button
 * runs a check through the Callback and, on success, writes the token into the same Params, so the
 * face check must come before confirm. Back is hidden for locked identities, and later dismisses
 * with both flags false.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.realname.RealnameVerifyCallback;
import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.RealnameUpdateTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * Shows the identity to register and submits it; a face check can add its token first.
 */
public class RealnameConfirmSubview extends Subview {
    /**
     * Fields other than faceToken are fixed at construction; faceToken is the only one that
     * changes while the page is open.
     */
    public static class Params {
        final String name;
        final String idCard;
        final String email;
        final String mobile;
        final boolean verified;
        /**
         * The hint shown under the identity.
         */
        final String hint;
        /**
         * Locked: the identity came from a check and can't be edited.
         */
        final boolean isLocked;
        /**
         * Null until withFaceToken or a passed face check sets it; a confirm before that passes
         * null as the verify token.
         */
        String faceToken;

        public Params(String name, String idCard, String email, String mobile, boolean verified, String hint, boolean isLocked) {
            this.name = name;
            this.idCard = idCard;
            this.email = email;
            this.mobile = mobile;
            this.verified = verified;
            this.hint = hint;
            this.isLocked = isLocked;
        }

        /**
         * Sets the token on this instance and returns it for chaining; no copy is made.
         */
        public Params withFaceToken(String faceToken) {
            this.faceToken = faceToken;
            return this;
        }
    }

    public interface Callback extends SubviewCallback {
        void onConfirm(boolean authed, boolean adult);

        void onBackToInput();

        void onUpdateRealname(String realname, String idRegionCode, String idRegionName, String idNum, String verifyToken,
                              RealnameUpdateTask.Listener listener);

        void onShowInfo();

        void onDismiss(boolean authed, boolean adult);

        void onClose();

        void onTaskError(TaskCallback.TaskError err, String message);

        void onHelp(String url);

        void showToast(String message);

        void onFaceDetect(GLFaceDetectData data, RealnameVerifyCallback callback);
    }

    public RealnameConfirmSubview(Activity activity, Params params, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_confirm), params, callback);
    }

    /**
     * Replaces the bound data only; listeners already set hold the old Params, so the new ones
     * take effect on the next bind.
     */
    public void setParams(Params params) {
        this.data = params;
    }

    /**
     * Keeps the first and last four characters and stars the rest; null or fewer than 8 characters
     * come back unchanged.
     */
    private static String mask(String idCard) {
        if (idCard == null || idCard.length() < 8) {
            return idCard;
        }
        // For 18 characters the middle is 18 - 8 = 10 stars, the whole star run; for 8 characters
        // the middle is empty and nothing is hidden.
        return idCard.substring(0, 4) + "**********".substring(0, idCard.length() - 8) + idCard.substring(idCard.length() - 4);
    }

    @Override
    void bind() {
        final Params params = (Params) data;
        final Callback cb = (Callback) callback;
        ((TextView) rootView.findViewById(R.id.netease_mpay__realname_confirm_name)).setText(params.name);
        ((TextView) rootView.findViewById(R.id.netease_mpay__realname_confirm_id)).setText(mask(params.idCard));
        TextView hint = rootView.findViewById(R.id.netease_mpay__realname_hint);
        hint.setText(params.hint);
        // An empty or null hint hides the line.
        hint.setVisibility(TextUtils.isEmpty(params.hint) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.netease_mpay__realname_confirm_ok).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Region code and name go as empty strings; the full ID number, not the masked
                // one, is sent.
                cb.onUpdateRealname(params.name, "", "", params.idCard, params.faceToken, new RealnameUpdateTask.Listener() {
                    @Override
                    public void onSuccess(RealnameResponse result) {
                        cb.onConfirm(result.verified, result.adult);
                    }

                    @Override
                    public void onFailure(TaskError error, String errorMsg) {
                        cb.onTaskError(error, errorMsg);
                    }
                });
            }
        });
        rootView.findViewById(R.id.netease_mpay__realname_face).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // The check gets the name, an empty second field and the full ID number.
                cb.onFaceDetect(new GLFaceDetectData(params.name, "", params.idCard), new RealnameVerifyCallback() {
                    @Override
                    public void onSuccess(String token) {
                        // Written into the Params shared with the confirm listener, so the next
                        // confirm carries it.
                        params.faceToken = token;
                        cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__realname_face_passed));
                    }

                    @Override
                    public void onDetectFailed(String token, int ret, String ext) {
                        // A failed detection only shows a toast; its token is not kept.
                        cb.showToast(PluginHelper.getText(activity, R.string.netease_mpay__realname_face_failed));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        cb.showToast(msg);
                    }
                });
            }
        });
        View back = rootView.findViewById(R.id.netease_mpay__realname_back);
        back.setVisibility(params.isLocked ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onBackToInput();
            }
        });
        rootView.findViewById(R.id.netease_mpay__realname_info_link).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.onShowInfo();
            }
        });
        rootView.findViewById(R.id.netease_mpay__realname_later).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Leaving for later reports neither authed nor adult.
                cb.onDismiss(false, false);
            }
        });
    }
}
