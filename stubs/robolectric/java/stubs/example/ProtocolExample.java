// Plays the protocol module's host (com.netease.ntunisdk.external.protocol, not in this project):
// it initialises SDKRuntime with the application, as that host does before PreshowUtil is asked,
// as `call stubs.example.ProtocolExample.preshow` from a start script.
package stubs.example;

import com.netease.ntunisdk.external.protocol.data.SDKRuntime;
import com.netease.ntunisdk.external.protocol.utils.PreshowUtil;

import org.robolectric.RuntimeEnvironment;

public class ProtocolExample {
    /** Whether a preshow page is configured, and the activity the game really starts with. */
    public static String preshow() {
        SDKRuntime.getInstance().init(RuntimeEnvironment.getApplication());
        return "preshow " + PreshowUtil.hasConfigPreshow(RuntimeEnvironment.getApplication())
                + ", game activity " + PreshowUtil.getRealGameActivityName();
    }
}
