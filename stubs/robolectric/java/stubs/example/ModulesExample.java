// Plays another SDK module calling the personal info list module through the module host
// (ModulesManager), as `call stubs.example.ModulesExample.METHOD ARGS` from a start script.
package stubs.example;

import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ModulesExample {
    /** Asks the module for methodId with the event's info; returns the module's answer. */
    public static String personalInfo(String methodId, String info) throws JSONException {
        String call = new JSONObject().put("methodId", methodId).put("info", info).toString();
        return ModulesManager.getInst().extendFunc("unisdk", "personalInfoListModule", call);
    }
}
