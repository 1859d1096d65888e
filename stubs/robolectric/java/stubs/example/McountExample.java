// Plays the client-log agent fetching its config with mcount's ConfigTask, as
// `call stubs.example.McountExample.fetchConfig APP_KEY DEVICE_ID` from a start script.
package stubs.example;

import com.netease.mcount.clientlog.ClientLogConfig;
import com.netease.mcount.server.ServerException;
import com.netease.mcount.server.task.ConfigTask;

import org.robolectric.RuntimeEnvironment;

public class McountExample {
    /** The fetched config and its DRPF part; a server's refusal is the ServerException thrown. */
    public static String fetchConfig(String appKey, String deviceId) throws ServerException {
        ClientLogConfig config = new ConfigTask(RuntimeEnvironment.getApplication(), appKey, deviceId).fetchConfig();
        return "config " + config.values + " drpf " + (config.drpfConfig.enabled ? "on " + config.drpfConfig.values : "off");
    }
}
