/*
 * Loads a JSON config from the app's assets to set shared static flags in PILConstant, and answers
 * extendFunc calls that are routed by a methodId field. The constructor reads the config before
 * calling HookManager.init, so isOversea, isReport and isReportEncrypt are already set when that
 * runs. extendFunc parses its weight argument as JSON and sends one known method to
 * ClientLogReporter. It then returns the same object with a result code written in by
 * PILExtendCode.formatResult.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalInfoListModule extends BaseModules {
    private static final String TAG = "UNISDK PersonalInfoListModule";

    public PersonalInfoListModule(Context appCtx, IModulesCall moduleCall) {
        super(appCtx, moduleCall);
        // Must run before HookManager.init so the PILConstant flags hold the config values by
        // then.
        readLibraryConfig();
        HookManager.init(appCtx);
    }

    /**
     * The request is read from weight. extendFuncName, jsonData and objects are not used. The
     * methodId match ignores case, and a missing or unknown methodId gets NO_EXIST_METHOD.
     */
    @Override
    public String extendFunc(String extendFuncName, String jsonData, String weight, Object... objects) {
        JSONObject object = null;
        try {
            object = new JSONObject(weight);
            String mehtodId = object.optString("methodId");
            if ("uploadPersonalInfoEventDirectly".equalsIgnoreCase(mehtodId)) {
                // The raw weight string is passed on unchanged, not the parsed object.
                ClientLogReporter.reportDirectly(weight);
                PILConstant.PILExtendCode.formatResult(object, PILConstant.PILExtendCode.SUCCESS);
                return object.toString();
            } else {
                PILConstant.PILExtendCode.formatResult(object, PILConstant.PILExtendCode.NO_EXIST_METHOD);
                return object.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If weight was not valid JSON, object is still null here, so a fresh empty object
            // carries UNKNOWN_ERROR.
            if (object == null)
                object = new JSONObject();
            PILConstant.PILExtendCode.formatResult(object, PILConstant.PILExtendCode.UNKNOWN_ERROR);
            return object.toString();
        }
    }

    @Override
    public String getVersion() {
        return "1.1.1";
    }

    @Override
    public String getModuleName() {
        return "personalInfoListModule";
    }

    /**
     * Tries the asset ntunisdk_config first and falls back to ntunisdk.cfg. A missing file, an
     * empty file or a read error leaves the flags at their defaults. A key changes a flag only
     * when its value is "1", and only one way, so a value of "0" never resets a flag.
     */
    private void readLibraryConfig() {
        AssetManager assetsManager = context.getAssets();
        InputStream inputStream = null;
        String configFileName = "ntunisdk_config";
        try {
            inputStream = assetsManager.open(configFileName, AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            LogModule.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        String configContents = null;
        try {
            try {
                if (inputStream == null) {
                    configFileName = "ntunisdk.cfg";
                    inputStream = assetsManager.open(configFileName, AssetManager.ACCESS_BUFFER);
                }

                if (inputStream == null) {
                    LogModule.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
                    return;
                }

                // The buffer size is taken from available(), and the file is read into it with a
                // single read call.
                int length = inputStream.available();
                if (length == 0) {
                    return;
                }

                byte[] bytes = new byte[length];
                inputStream.read(bytes);
                configContents = new String(bytes, "UTF-8");

            } catch (IOException e) {
                LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
            }
        } finally {
            // This finally block also closes the stream on the early returns above.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        if (configContents == null) {
            LogModule.d(TAG, configFileName + " is null");
            return;
        } else {
            LogModule.d(TAG, configContents);
        }

        // Full-width colons and curly quotes are only logged. Parsing still goes ahead and will
        // usually fail with JSONException.
        if (configContents.contains("：") ||
                configContents.contains("“") ||
                configContents.contains("”")) {
            LogModule.e(TAG, configFileName + "包含中文特殊字符");
        }

        JSONTokener jsonParser = new JSONTokener(configContents);
        try {
            JSONObject configObject = (JSONObject) jsonParser.nextValue();
            // optString turns non-string values to text, so both "EB": 1 and "EB": "1" match. An
            // absent key falls back to "0".
            String value = configObject.optString("EB", "0");
            if ("1".equals(value)) {
                PILConstant.isOversea = true;
                LogModule.d(TAG, "isOversea:" + PILConstant.isOversea);
            }

            value = configObject.optString("DISABLE_PIL_REPORT", "0");
            if ("1".equals(value)) {
                // Sets a static field, so reporting stays off for the whole process once any
                // instance reads this key.
                PILConstant.isReport = false;
                LogModule.d(TAG, "isReport:" + PILConstant.isReport);
            }

            value = configObject.optString("DISABLE_PIL_REPORT_ENCRYPT", "0");
            if ("1".equals(value)) {
                // Like isReport, this stays false for the process once set.
                PILConstant.isReportEncrypt = false;
                LogModule.d(TAG, "isReportEncrypt:" + PILConstant.isReportEncrypt);
            }

        } catch (JSONException e) {
            LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
        }
    }
}
