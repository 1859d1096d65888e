// Stand-in for the account SDK's login server (sign-in is not rebuilt): answers the login pages'
// requests under /api/login/ from what they carry. SMS codes are kept here for the test to read,
// as a phone would receive them; nobody is signed in for real, tokens are made up per request.
package stubs.mpay;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers each login API that AccountServer passes to handle, by name, from in-memory state that
 * the test sets through the public methods and that earlier requests leave behind. SMS codes come
 * from a shared counter, so the first one sent is "123456", and a code passes checkCode while it
 * is still the last one sent to that account. Every successful login goes through login(), which
 * makes a fresh token and hands out any step set by setNextStep just once. A QR code's state goes
 * from 0 when created to 1 when scanned, 2 when confirmed or 3 when expired, and qrcode/query
 * returns a full login for the confirmed account only at state 2.
 */
public class LoginServer {
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> nextSteps = new ConcurrentHashMap<>();
    private final Map<String, Integer> qrcodes = new ConcurrentHashMap<>();
    private final Map<String, String> qrcodeUsers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> ursSms = new ConcurrentHashMap<>();
    private final Map<String, String> verified = new ConcurrentHashMap<>();
    private volatile List<String> douyinAccounts;
    private final AtomicInteger serial = new AtomicInteger();
    private final AtomicInteger smsSerial = new AtomicInteger(123455);

    /** The login side of the server AccountServer.start started. */
    public static LoginServer getInstance() {
        return AccountServer.instance.login;
    }

    /** The last SMS code sent to a mobile or account (what the phone got). */
    public String smsCode(String account) {
        return smsCodes.get(account);
    }

    public void setPassword(String account, String password) {
        passwords.put(account, password);
    }

    /** The step the server asks for after this account logs in ("related", "set_password", "verify", "mobile2_verify"). */
    public void setNextStep(String account, String step) {
        nextSteps.put(account, step);
    }

    public void setUrsSmsRequired(String urs) {
        ursSms.put(urs, true);
    }

    public void setMobile2Verified(String account) {
        verified.put(account, "1");
    }

    public void setDouyinAccounts(List<String> names) {
        douyinAccounts = names;
    }

    /** A code as a device showing it got it (the scan-code page confirms it). */
    public String newQrcode() {
        String uuid = "qr-" + serial.incrementAndGet();
        qrcodes.put(uuid, 0);
        return uuid;
    }

    /** A phone scans the code, then confirms it as this account. */
    public void scanQrcode(String uuid) {
        qrcodes.computeIfPresent(uuid, (k, v) -> 1);
    }

    public void confirmQrcode(String uuid, String account) {
        qrcodeUsers.put(uuid, account);
        qrcodes.computeIfPresent(uuid, (k, v) -> 2);
    }

    public void expireQrcode(String uuid) {
        qrcodes.computeIfPresent(uuid, (k, v) -> 3);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private JSONObject error(String reason) throws Exception {
        return new JSONObject().put("code", 1).put("reason", reason);
    }

    private JSONObject login(String account) throws Exception {
        String next = nextSteps.remove(account);
        return new JSONObject().put("code", 0).put("account", account)
                .put("token", "token-" + account + "-" + serial.incrementAndGet())
                .put("next", next == null ? "" : next)
                .put("related", "related-" + account);
    }

    JSONObject handle(String api, Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        switch (api) {
            case "sms/send": {
                String account = form.get("account");
                if (empty(account)) {
                    return error("no mobile");
                }
                smsCodes.put(account, String.valueOf(smsSerial.incrementAndGet()));
                return new JSONObject().put("code", 0);
            }
            case "mobile":
                if (empty(mobile)) {
                    return error("no mobile");
                }
                if (form.get("password") != null) {
                    return form.get("password").equals(passwords.get(mobile)) ? login(mobile) : error("wrong password");
                }
                return checkCode(mobile, form.get("sms_code")) ? login(mobile) : error("wrong sms code");
            case "mobile2/start":
                if (empty(mobile)) {
                    return error("no mobile");
                }
                return new JSONObject().put("code", 0).put("login_type", 1)
                        .put("mobile", mobile).put("token", "m2-" + mobile);
            case "mobile2":
                if (empty(form.get("token")) || !checkCode(mobile, form.get("code"))) {
                    return error("wrong code").put("code", 2);
                }
                return login(form.get("token").substring(3));
            case "mobile2/verify": {
                boolean ok = verified.containsKey(String.valueOf(form.get("account")));
                return new JSONObject().put("code", 0).put("status", ok ? 1 : 0).put("message", ok ? "verified" : "waiting");
            }
            case "mobile/related":
                if (empty(form.get("token")) || (form.get("sms_code") != null && !checkCode(mobile, form.get("sms_code")))) {
                    return error("wrong sms code");
                }
                return login(form.get("token"));
            case "mobile/set_password":
                if (empty(mobile) || empty(form.get("password"))) {
                    return error("no password");
                }
                passwords.put(mobile, form.get("password"));
                return new JSONObject().put("code", 0);
            case "mobile/verify":
                return checkCode(mobile, form.get("sms_code")) ? new JSONObject().put("code", 0) : error("wrong sms code");
            case "onepass":
                return empty(form.get("token")) ? error("no carrier token") : login("onepass-" + form.get("token"));
            case "token":
                return empty(form.get("token")) ? error("token expired") : login(form.get("account"));
            case "urs": {
                String urs = form.get("urs");
                if (empty(urs) || !String.valueOf(form.get("password")).equals(passwords.get(urs))) {
                    return error("wrong account or password");
                }
                return Boolean.TRUE.equals(ursSms.get(urs)) ? new JSONObject().put("code", 0).put("sms_required", true) : login(urs);
            }
            case "urs/sms":
                return checkCode(form.get("urs"), form.get("sms_code")) ? login(form.get("urs")) : error("wrong sms code");
            case "qrcode/create": {
                String uuid = newQrcode();
                return new JSONObject().put("code", 0).put("uuid", uuid).put("url", "https://login.invalid/qr?uuid=" + uuid);
            }
            case "qrcode/query": {
                Integer state = qrcodes.get(String.valueOf(form.get("uuid")));
                if (state == null) {
                    return error("no such code");
                }
                JSONObject answer = new JSONObject().put("code", 0).put("state", state);
                return state == 2 ? login(qrcodeUsers.get(form.get("uuid"))).put("state", state) : answer;
            }
            case "qrcode/confirm": {
                Integer state = qrcodes.get(String.valueOf(form.get("uuid")));
                if (state == null || state == 3 || empty(form.get("token"))) {
                    return error("code expired");
                }
                confirmQrcode(form.get("uuid"), form.get("uid"));
                return new JSONObject().put("code", 0);
            }
            case "douyin": {
                List<String> names = douyinAccounts;
                if (names == null) {
                    return login("douyin-" + form.get("type"));
                }
                return new JSONObject().put("code", 0).put("migrate", new JSONArray(names))
                        .put("rule_name", "transfer rules").put("rule_url", "https://rules.invalid/transfer")
                        .put("douyin_token", "dy-" + serial.incrementAndGet());
            }
            case "migrate":
                return empty(form.get("douyin_token")) || empty(form.get("choice")) ? error("nothing to migrate") : login(form.get("choice"));
            default:
                return new JSONObject().put("code", 404).put("reason", "unknown api " + api);
        }
    }

    private boolean checkCode(String account, String code) {
        return !empty(account) && !empty(code) && code.equals(smsCodes.get(account));
    }
}
