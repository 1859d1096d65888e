/*
 * Accepts resolve requests as JSON and builds a Task from each. When the Task names a domain, it
 * submits a Call for it to a cached pool of daemon threads, and results reach the caller's
 * HttpDnsCallBack as a code plus the task's result JSON. It also prepares an HttpsURLConnection
 * opened to a raw IP so that TLS presents the real domain as SNI and checks the certificate
 * against that domain instead of the IP. The application context and game id set by init are
 * shared state.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the HTTPDNS module: runs one resolve task per request, and lets an HTTPS connection
 * made to an IP present and verify the real host name.
 */
public class HttpDNSProxy {
    private static final HttpDNSProxy sInstance = new HttpDNSProxy();
    /**
     * The cached pool adds a thread per concurrent request and reuses idle ones. Daemon threads do
     * not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "httpdns-task");
        thread.setDaemon(true);
        return thread;
    });
    private Context mContext;
    private String mJFGameId;

    public static HttpDNSProxy getInstance() {
        return sInstance;
    }

    public void init(Context context, String jfGameId) {
        // Keeps the application context rather than the one passed in; a null context leaves
        // mContext null.
        mContext = context == null ? null : context.getApplicationContext();
        mJFGameId = jfGameId;
    }

    public Context getmContext() {
        return mContext;
    }

    // "null" while no game id is set
    public String getmJFGameId() {
        return String.valueOf(mJFGameId);
    }

    /**
     * req: {"domain", "timeout" (s), "httpdnsonly", "oversea" (area, "0" mainland), "project",
     * "token", "source", "appid", "diagnose_params"}. A request without domain is answered with 1.
     */
    public void httpdns(JSONObject req, final HttpDnsCallBack callBack) {
        // A null request is read as an empty JSON object, which has no domain and so is rejected
        // below.
        Task task = new Task(req == null ? new JSONObject() : req, new Task.TaskCallback() {
            @Override
            public void onResult(int code, Call call, Result result) {
                if (callBack != null) {
                    // The JSON handed on is the Result's own object as returned by getResult,
                    // together with the task's code.
                    callBack.onResult(code, result.getResult());
                }
            }
        });
        if (!task.isValid()) {
            LogUtil.i("httpdns: no domain in " + req);
            if (callBack != null) {
                JSONObject error = new JSONObject();
                try {
                    error.put("error", "domain is empty");
                } catch (JSONException e) {
                    // key is not null
                }
                // Answered at once on the caller's thread with code 1 and {"error":"domain is
                // empty"}; nothing is submitted.
                callBack.onResult(1, error);
            }
            return;
        }
        Call call = new Call();
        // The Call is linked to its task before submission, since the pool may run it immediately.
        call.setmParentTask(task);
        mExecutor.submit(call);
    }

    public void wrapperHttpsConnection(final String domain, String ip, HttpsURLConnection conn) {
        LogUtil.d("https to " + ip + " as " + domain);
        // Wraps the connection's current factory, so this must happen before the connection
        // connects. The socket itself still goes to the IP in the url.
        conn.setSSLSocketFactory(new SniSocketFactory(conn.getSSLSocketFactory(), domain));
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The hostname passed in is the IP from the url, so it is ignored and the
                // certificate is matched against the domain.
                return certificateNames(session, domain);
            }
        });
    }

    // True when the peer certificate names the domain (DNS alt names, "*." matching one label)
    private static boolean certificateNames(SSLSession session, String domain) {
        // Wildcard example: for host api.example.com (15 chars) and pattern *.example.com (13
        // chars), the suffix .example.com matches and the first dot is at 15 - 13 + 1 = 3, so it
        // passes. For a.b.example.com the first dot is at 1, so it fails.
        try {
            Certificate[] certs = session.getPeerCertificates();
            X509Certificate cert = (X509Certificate) certs[0];
            if (cert.getSubjectAlternativeNames() == null) {
                return false;
            }
            String host = domain.toLowerCase(Locale.ROOT);
            for (List<?> name : cert.getSubjectAlternativeNames()) {
                // Only entries of type 2, the dNSName kind of X.509 alternative names, are
                // compared.
                if (((Integer) name.get(0)) != 2) {
                    continue;
                }
                String pattern = String.valueOf(name.get(1)).toLowerCase(Locale.ROOT);
                if (pattern.equals(host) || (pattern.startsWith("*.") && host.endsWith(pattern.substring(1))
                        && host.indexOf('.') == host.length() - pattern.length() + 1)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as no peer certificate, is logged and ends in rejection.
            LogUtil.i("verify " + domain + " failed:" + e);
        }
        return false;
    }

    // Opens TLS with the domain as SNI whatever address the socket goes to
    private static class SniSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory base;
        private final String domain;

        SniSocketFactory(SSLSocketFactory base, String domain) {
            this.base = base;
            this.domain = domain;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Only this layered overload replaces the host with the domain, so TLS on an already
            // connected socket is told the domain. The other overloads pass their arguments
            // through.
            return base.createSocket(s, domain, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return base.createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return base.createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return base.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return base.createSocket(address, port, localAddress, localPort);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return base.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return base.getSupportedCipherSuites();
        }
    }
}
