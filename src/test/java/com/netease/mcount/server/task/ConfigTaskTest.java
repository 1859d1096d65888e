/*
 * Checks that ConfigTask sends the expected query to the stub ident server and turns its answer
 * into a ClientLogConfig, and that each kind of failure reaches the caller as a ServerException.
 * setUp starts IdentServers and registers two apps before every test, and tearDown stops the
 * server. tearDown also clears the two fields the tests set on the ClientLogAgent singleton, since
 * that instance outlives a single test. The tests read back what the server recorded in
 * IdentServers.configRequests.
 */
package com.netease.mcount.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogConfig;
import com.netease.mcount.server.ServerException;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ident.IdentServers;

@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        IdentServers.start();
        // app1 answers with both a values part and a drpf part; app2's empty drpf part is what the
        // DRPF-off check below relies on.
        IdentServers.addApp("app1", "{\"log_level\":2,\"upload_interval\":60}", "{\"events\":\"login\"}");
        IdentServers.addApp("app2", "{\"log_level\":1}", "");
        context = RuntimeEnvironment.getApplication();
        // The SDK's APP_CHANNEL shows up as app_channel in the query, while login_channel comes
        // from the agent config when that is set ("own" below wins over this "netease").
        SdkMgr.getInst().setPropStr("APP_CHANNEL", "netease");
        SdkMgr.getInst().setPropStr("LOGIN_CHANNEL", "netease");
    }

    @After
    public void tearDown() {
        IdentServers.stop();
        // Reset so that the next test sees the agent config without a sub app key or login
        // channel.
        ClientLogAgent.getInst().config.subAppKey = null;
        ClientLogAgent.getInst().config.loginChannel = null;
    }

    @Test
    public void fetchesTheConfigOfTheAppKey() throws Exception {
        // These agent fields are expected to appear in the query as sub_app_key=sub and
        // login_channel=own.
        ClientLogAgent.getInst().config.subAppKey = "sub";
        ClientLogAgent.getInst().config.loginChannel = "own";
        ClientLogConfig config = new ConfigTask(context, "app1", "dev1").fetchConfig();

        assertEquals(2, config.values.getInt("log_level"));
        assertTrue(config.drpfConfig.enabled);
        assertEquals("login", config.drpfConfig.values.getString("events"));
        // Only the first recorded request is checked; app1's fetch above is the only one made so
        // far.
        String query = IdentServers.configRequests.iterator().next();
        for (String param : new String[]{"api_ver=2", "app_key=app1", "sub_app_key=sub", "sdk_version=a1.10.2",
                "device_id=dev1", "app_channel=netease", "login_channel=own", "gdpr=0", "os=android"}) {
            // Padding the query with "&" on both sides matches whole parameters only, so
            // "app_key=app1" cannot match inside "sub_app_key=..." or as a prefix of
            // "app_key=app10".
            assertTrue(query, ("&" + query + "&").contains("&" + param + "&"));
        }
        assertFalse(query.contains("app_unique_id"));

        // Without drpf_config the DRPF part is off.
        assertFalse(new ConfigTask(context, "app2", "dev1").fetchConfig().drpfConfig.enabled);
    }

    @Test
    public void serverErrorsBecomeServerException() throws Exception {
        // A mistyped app key: the server answers a code other than 0.
        assertFails(new ConfigTask(context, "ap1", "dev1"), "code:1001, description:unknown app_key");
        // An HTTP error status.
        String base = System.getProperty("mcount.server");
        // A base URL with an extra path segment makes the stub answer 404; the test relies on each
        // new task reading mcount.server when it is built.
        System.setProperty("mcount.server", base + "/none");
        assertFails(new ConfigTask(context, "app1", "dev1"), "httpCode:404");
        // No server at all: the connection error is the cause.
        IdentServers.stop();
        System.setProperty("mcount.server", base);
        try {
            new ConfigTask(context, "app1", "dev1").fetchConfig();
            // fail() throws an AssertionError, which is not a ServerException, so it is not
            // swallowed by the catch below.
            fail();
        } catch (ServerException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    /**
     * The message must match exactly, so it pins both the format and the values the task puts into
     * ServerException.
     */
    private static void assertFails(ConfigTask task, String message) {
        try {
            task.fetchConfig();
            fail();
        } catch (ServerException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
