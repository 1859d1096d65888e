/*
 * Runs a runtime-permission request for the permission items carried in the intent and reports the
 * outcome through a PermissionCallback. onCreate either explains a single permission in a dialog
 * before requesting it, or requests several at once. Every system result comes back through
 * onRequestPermissionsResult, which re-runs checkPermissions to decide whether to succeed, show a
 * rationale again or fail. Permissions already shown in a rationale dialog are remembered in
 * deniedPermissions, so a second type-1 refusal ends with failure instead of looping. Type-4
 * refusals are saved per user in LocalStorage, so later requests for that permission go straight
 * to the rationale dialog.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PermissionIntentData;
import com.netease.mpay.storage.LocalStorage;
import com.netease.mpay.storage.module.PermissionStorageModule;
import com.netease.mpay.widget.PermissionUtils;
import com.netease.mpay.widget.StatisticsLogger;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionActivityHandler extends BasePage {
    /**
     * Null until the user picks the settings button in a rationale dialog. Each such choice
     * replaces it. onShow, onReady and onFocusChanged forward to it only while it is set.
     */
    private ViewUtils.LifecycleCallback permissionWatcher;
    /**
     * Permissions already shown in a rationale dialog during this page's life. showRationaleDialog
     * adds to it and isDenied reads it; nothing here removes entries.
     */
    private final ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * These four statistics names stay null unless the scene is "scene_guest_sd" (set in
     * showPermissionDialog), so the logging calls otherwise receive null names.
     */
    private String logPageName = null;
    private String rationalePageName = null;
    private String confirmButtonName = null;
    private String cancelButtonName = null;

    public PermissionActivityHandler(FragmentActivity activity) {
        super(activity);
        FeatureSupport.init(activity);
    }

    /**
     * Walks the items in order and skips granted ones. Each ungranted item adds its warning text
     * to one newline-joined string and is then handled by type. Type 1 fails the request if it
     * already had a rationale; otherwise it is chosen and the scan stops. Type 3 is chosen only if
     * nothing is chosen yet and it had no rationale, and the scan continues. Type 4 records the
     * refusal and fails at once. Other types only add text. Example: [A type 3 ungranted, B type 1
     * granted] gives A as the choice, and A's rationale is shown.
     */
    private void checkPermissions() {
        StringBuilder sb = new StringBuilder();
        PermissionUtils.PermissionItem answer = null;

        // The label lets case 1 leave the whole loop; a plain break there would only leave the
        // switch.
        scan:
        for (PermissionUtils.PermissionItem item : (ArrayList<PermissionUtils.PermissionItem>) ((PermissionIntentData) intentData).permissionItems) {
            if (PermissionUtils.isGranted(activity, item.permission)) {
                continue;
            }
            String warning = PluginHelper.getText(activity, item.messageId);
            // Puts a separator only between entries, so a single warning has no leading newline.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(warning);
            switch (item.type) {
                case 1: {
                    if (isDenied(item.permission)) {
                        finishWithFailure(item);
                        return;
                    }
                    answer = item;
                    break scan;
                }
                case 3: {
                    if (answer == null && !isDenied(item.permission)) {
                        answer = item;
                    }
                    break;
                }
                case 4: {
                    recordPermissionRefused(item.permission);
                    finishWithFailure(item);
                    return;
                }
            }
        }

        // Nothing was chosen: either everything is granted (empty text, so showWarning shows
        // nothing) or only unchosen items remain. Either way the request succeeds, with a toast
        // listing the missing permissions.
        if (answer == null) {
            showWarning(sb.toString());
            finishWithSuccess();
        } else {
            switch (answer.type) {
                // Cancelling a type-1 rationale fails the request. Its OK button either requests
                // again or opens settings, as set in showRationaleDialog.
                case 1: {
                    final PermissionUtils.PermissionItem finalAnswer = answer;
                    showRationaleDialog(answer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishWithFailure(finalAnswer);
                        }
                    });
                    break;
                }
                // The type-3 item is already in deniedPermissions when its cancel is pressed, so
                // the re-check skips it. The re-check then picks the next eligible type-3 item, or
                // succeeds with the warning toast if none is left.
                case 3: {
                    showRationaleDialog(answer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            StatisticsLogger.getInstance().logClick(activity, rationalePageName, cancelButtonName);
                            checkPermissions();
                        }
                    });
                }
            }
        }
    }

    /**
     * The activity is finished before the callback runs. The callback is skipped when there is no
     * intent data or no callback.
     */
    private void finishWithSuccess() {
        activity.finish();
        if (intentData != null) {
            if (((PermissionIntentData) intentData).callback != null) {
                ((PermissionIntentData) intentData).callback.onSuccess();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (permissionWatcher != null) {
            permissionWatcher.onShow();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        if (permissionWatcher != null) {
            permissionWatcher.onReady();
        }
    }

    /**
     * Any throwable from the platform check is logged and treated as false. That makes the
     * rationale dialog offer the settings button instead of another request.
     */
    private boolean shouldShowRationale(PermissionUtils.PermissionItem item) {
        boolean shouldShow = false;
        try {
            shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, item.permission);
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return shouldShow;
    }

    /**
     * Linear scan using TextUtils.equals, which treats two nulls as equal and never throws on
     * null.
     */
    private boolean isDenied(String permission) {
        for (String s : deniedPermissions) {
            if (TextUtils.equals(permission, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the toast only when warnings are enabled and the text is not empty. In landscape the
     * offset is the larger of the safe-area offset and the landscape dimension; in portrait it is
     * the portrait dimension alone.
     */
    private void showWarning(String warning) {
        if (((PermissionIntentData) intentData).warningEnabled && !TextUtils.isEmpty(warning)) {
            int yOffset;
            if (ViewUtils.isLandscape(activity)) {
                // 横屏
                int landscapeOffset = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_landscape);
                yOffset = Math.max(ViewUtils.getSafeOffset(activity, 0), landscapeOffset);
            } else {
                yOffset = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay__permission_warning_x_offset_portrait);
            }
            getToaster().showToast(warning, 0, yOffset);
        }
    }

    /**
     * Opens storage for the intent's user id, marks the permission refused on the module, then
     * saves the module back through the module store.
     */
    private void recordPermissionRefused(String permission) {
        LocalStorage localStorage = new LocalStorage(activity, ((PermissionIntentData) intentData).getUserId());
        PermissionStorageModule permissionModule = localStorage.getModuleStore().getPermissionModule();
        permissionModule.markRefused(permission);
        localStorage.getModuleStore().savePermissionModule(permissionModule);
    }

    @Override
    protected PermissionIntentData parseIntent(Intent intent) {
        return new PermissionIntentData(intent);
    }

    /**
     * Read side of recordPermissionRefused, used by showSettingsDialogIfDenied for the same user
     * id.
     */
    private boolean hasRecordedDenial(String permission) {
        LocalStorage localStorage = new LocalStorage(activity, ((PermissionIntentData) intentData).getUserId());
        PermissionStorageModule permissionModule = localStorage.getModuleStore().getPermissionModule();
        return permissionModule.isRefused(permission);
    }

    /**
     * The item's message text serves both as the toast and as the message passed to onFailure. The
     * activity is finished before the callback runs.
     */
    private void finishWithFailure(PermissionUtils.PermissionItem item) {
        String warning = PluginHelper.getText(activity, item.messageId);
        showWarning(warning);
        activity.finish();
        if (intentData != null) {
            if (((PermissionIntentData) intentData).callback != null) {
                ((PermissionIntentData) intentData).callback.onFailure(warning);
            }
        }
    }

    /**
     * With no callback there is no one to report to, so the page just closes. An empty or null
     * item list counts as success. One item gets an explanatory dialog first; two or more go
     * straight to the system prompt together.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((PermissionIntentData) intentData).callback == null) {
            activity.finish();
            return;
        }
        if (((PermissionIntentData) intentData).permissionItems == null || ((PermissionIntentData) intentData).permissionItems.isEmpty()) {
            finishWithSuccess();
            return;
        }

        String[] permissions = new String[((PermissionIntentData) intentData).permissionItems.size()];
        for (int i = 0; i < permissions.length; ++i) {
            permissions[i] = ((PermissionUtils.PermissionItem) ((PermissionIntentData) intentData).permissionItems.get(i)).permission;
        }

        if (permissions.length == 1) {
            // The listener in showPermissionDialog holds on to this array, so it is given its own
            // copy.
            showPermissionDialog(permissions.clone(), (PermissionUtils.PermissionItem) ((PermissionIntentData) intentData).permissionItems.get(0));
        } else {
            requestPermissions(permissions);
        }
    }

    /**
     * A type-4 item with a stored refusal skips this dialog in favour of the rationale dialog. OK
     * requests the permissions, and the result comes back through onRequestPermissionsResult.
     * Cancel fails the request with this item's message. When allowCancel is false, only the OK
     * button is offered.
     */
    private void showPermissionDialog(final String[] permissions, final PermissionUtils.PermissionItem item) {
        if(showSettingsDialogIfDenied(item)) return;
        if ("scene_guest_sd".equals(((PermissionIntentData) intentData).scene)) {
            logPageName = "guest_sd";
            rationalePageName = "guest_sd_2";
            confirmButtonName = "confirm";
            cancelButtonName = "cancel";
        }
        String ok = PluginHelper.getText(activity, R.string.netease_mpay__ok);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StatisticsLogger.getInstance().logClick(activity, logPageName, confirmButtonName);
                requestPermissions(permissions);
            }
        };
        String cancel = PluginHelper.getText(activity, R.string.netease_mpay__cancel);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StatisticsLogger.getInstance().logClick(activity, logPageName, cancelButtonName);
                finishWithFailure(item);
            }
        };
        if (item.allowCancel) {
            getToaster().showAlert(PluginHelper.getText(activity, item.titleId), ok, okListener, cancel, cancelListener, false);
        } else {
            getToaster().showAlert(PluginHelper.getText(activity, item.titleId), ok, okListener, null, null, false);
        }
        StatisticsLogger.getInstance().logPageShow(activity, logPageName);
    }

    /**
     * Returns true when it has shown the dialog, telling the caller to stop there.
     */
    private boolean showSettingsDialogIfDenied(final PermissionUtils.PermissionItem item) {
        if (item.type == 4 && hasRecordedDenial(item.permission)) {
            showRationaleDialog(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finishWithFailure(item);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Always uses request code 1, and onRequestPermissionsResult ignores the code. If the request
     * throws, an all-denied result is passed to the activity's onRequestPermissionsResult, so the
     * result path still runs.
     */
    private void requestPermissions(String[] permissions) {
        try {
            ActivityCompat.requestPermissions(activity, permissions, 1);
            Logger2.debug("Permission: " + Arrays.toString(permissions));
        } catch (Throwable e) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(1, permissions, results);
            Logger2.error(e);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (permissionWatcher != null) {
            permissionWatcher.onFocusChanged(hasFocus);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        Logger2.debug("Permission: " + Arrays.toString(permissions) + " " + Arrays.toString(grantResult));
        checkPermissions();
    }

    /**
     * Records the permission before showing the dialog, so any later scan treats it as already
     * explained. When the system would show a rationale, the button reads OK and requests that one
     * permission again. Otherwise it reads "go to settings" and starts a watcher whose check tests
     * the grant and whose onFinish re-runs checkPermissions.
     */
    private void showRationaleDialog(final PermissionUtils.PermissionItem item, DialogInterface.OnClickListener cancelListener) {
        deniedPermissions.add(item.permission);
        final boolean shouldShow = shouldShowRationale(item);
        StatisticsLogger.getInstance().logPageShow(activity, rationalePageName);
        getToaster().showAlert(
                PluginHelper.getText(activity, item.titleId),
                PluginHelper.getText(activity, shouldShow ? R.string.netease_mpay__ok : R.string.netease_mpay__goto_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StatisticsLogger.getInstance().logClick(activity, rationalePageName, confirmButtonName);
                        if (shouldShow) {
                            requestPermissions(new String[]{item.permission});
                        } else {
                            permissionWatcher = new ViewUtils.LifecycleCallback() {
                                @Override
                                public boolean check(Object token) {
                                    return PermissionUtils.isGranted(activity, (String) token);
                                }

                                @Override
                                public void onFinish() {
                                    checkPermissions();
                                }
                            };
                            permissionWatcher.start(item.permission);
                        }
                    }
                },
                PluginHelper.getText(activity, R.string.netease_mpay__cancel),
                cancelListener,
                false
        );
    }

    /**
     * finishWithSuccess calls onSuccess; finishWithFailure calls onFailure with the failing item's
     * message text.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onFailure(String message);
    }
}
