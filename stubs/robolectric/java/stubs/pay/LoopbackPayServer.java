// Stand-in for the cashier and pay-config servers (not to be had): a loopback HTTP server that
// serves a cashier page, which pays only when its bridge is told so, and the pay config.
// start (one script line) points the SDK host's pay-config property at it.
package stubs.pay;

import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LoopbackPayServer {
    private static final String CASHIER_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>cashier</title></head>"
            + "<body><button id=\"pay\">pay</button><button id=\"cancel\">cancel</button><script>"
            + "function post(m,d,id){AndroidJSBridge.postMsgToNative(JSON.stringify({methodId:m,reqData:d,identifier:id||''}));}"
            + "window.UniSDKNativeCallback=function(id,json){console.log(id+' '+json);};"
            + "post('execute_extend_func',{methodId:'notifyLoadFinish'},'load');"
            + "function close(code){post('execute_extend_func',{methodId:'closeNativePay',code:code,"
            + "transParams:location.search},'close');post('closeWebView',{});}"
            + "document.getElementById('pay').onclick=function(){close(0);};"
            + "document.getElementById('cancel').onclick=function(){close(1);};"
            + "</script></body></html>";

    private final HttpServer server;

    public LoopbackPayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cashier", exchange -> send(exchange, "text/html", CASHIER_PAGE));
        server.createContext("/pay_config", exchange -> send(exchange, "application/json",
                "{\"h5_cashier_preload_url\":\"" + url("/cashier") + "\"}"));
        server.start();
    }

    /** Starts one, sets the host property H5_CASHIER_PAY_CONFIG_URL and returns the cashier URL. */
    public static String start() throws IOException {
        LoopbackPayServer server = new LoopbackPayServer();
        SdkMgr.getInst().setPropStr("H5_CASHIER_PAY_CONFIG_URL", server.url("/pay_config"));
        return server.url("/cashier");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
