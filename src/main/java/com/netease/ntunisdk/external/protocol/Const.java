/*
 * Groups the constants of the protocol module. These are remote config and template endpoints,
 * JSON field names read from config replies, and HTTP cache-validation and compression headers.
 * There are also names for looking up localized label text, and HTML and JavaScript snippets meant
 * for String.format. The String and int fields are compile-time constants, so classes that use
 * them get the values inlined and must be rebuilt after a change.
 */
package com.netease.ntunisdk.external.protocol;

public final class Const {
    public static final int PROTOCOL_TYPE_HTML = -101;
    public static final String VERSION = "4.13.0";

    // 协议 相关常量
    public static final String PROTOCOL_CONFIG = "https://protocol-cn.vendor.example/api/config";
    public static final String PROTOCOL_CONFIG_V2 = "https://protocol-global.vendor.example/api/config_v2";
    public static final String PROTOCOL_DEFAULT = "https://protocol.vendor.example/api/template/v89/latest.json";
    public static final String PROTOCOL_CLASS_UPLOAD = "https://tpsl.vendor.example/api/v1/class/upload";
    public static final String PROTOCOL_CLASS_DOWNLOAD = "https://protocol.vendor.example/tpsl/android_class";
    public static final String WHO_AM_I_V2 = "https://who.vendor.example/v2";

    // =======协议配置项=======
    public static final String DATA = "data";
    public static final String CODE = "code";
    public static final String PROTOCOL_APP_CHANNEL = "protocolAppChannel";
    public static final String PROTOCOL_LAUNCHER_ACTIVITY = "gameLauncherActivity";
    public static final String PROTOCOL_JF_GAME_ID = "protocolJFGameId";
    public static final String PROTOCOL_PUBLISH = "protocolPublishArea";
    /**
     * ETag and Last-Modified are response headers; their values go back in If-None-Match and
     * If-Modified-Since on a later request, and a 304 reply then means the cached copy is still
     * current.
     */
    public static final String ETAG = "ETag";
    public static final String LAST_MODIFIED = "Last-Modified";
    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String I18N = "i18n";
    public static final String PLATFORM = "platform";
    public static final String EMPTY = "empty";
    public static final String APP_KEY = "app_key";
    public static final String APP_CHANNEL = "app_channel";
    public static final String CHANNEL_ID = "channel_id";
    public static final String GAMEID = "gameid";
    public static final String COUNTRY = "country";
    public static final String PROJECT = "project";
    public static final String HIDE_LOGO = "hide_logo";
    public static final String PROTOCOL_NAME = "ProtocolName";
    public static final String CLASS_LIST = "class_list";
    public static final String HASH = "Hash";
    public static final String HASH_UPDATE = "HashUpdate";
    public static final String HASH_THANKS = "HashThanks";
    public static final String ID = "Id";
    public static final String PREV_MAJOR_CHANGE_ID = "PrevMajorChangeId";
    public static final String SUB_PROTOCOL = "SubProtocol";
    public static final String TEXT_ALIGN = "TextAlign";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String ALIAS = "Alias";
    public static final String IDENTIFIER = "Identifier";
    public static final String UI_STYLE = "UiStyle";
    public static final String ADD_PARAMS_HOSTS = "AddParamsHosts";
    public static final String PROTOCOL_URL = "ProtocolUrl";
    public static final String SCENES = "Scenes";
    public static final String IS_MINOR_CHANGE = "IsMinorChange";
    public static final String PARENT_ID = "ParentId";
    public static final String VERSION_ID = "VersionId";
    public static final String FULL_TEXT_BASE64_HTTPS_URL = "FullTextBase64HttpsUrl";
    public static final String FULL_TEXT_UPDATE_BASE64_HTTPS_URL = "FullTextUpdateBase64HttpsUrl";
    public static final String FULL_TEXT_THANKS_BASE64_HTTPS_URL = "FullTextThanksBase64HttpsUrl";
    public static final String BASE_PROTOCOL = "base_protocol";
    public static final String PROTOCOL = "protocol";
    public static final String SUPPORT_BROWSER = "supportBrowser";

    /**
     * Two-letter ISO 3166 country codes for eleven South American countries, all uppercase, so a
     * case-sensitive check such as Arrays.asList(SOUTH_AMERICA).contains needs an uppercase code.
     */
    public static final String[] SOUTH_AMERICA = {"AR", "BO", "BR", "CL", "CO", "PY", "EC", "PE", "UY", "VE", "SR"};

    //默认协议
    public static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";

    public static final String WEB_URL = "webURL";

    /**
     * The placeholders include their braces, so text that is filled in must contain "{game_name}"
     * or "{issuer}" exactly as written.
     */
    public static final String GAME_NAME_TAG = "{game_name}";
    public static final String ISSUER_TAG = "{issuer}";

    //多语言
    public static final String UNISDK_PROTOCOL_TITLE = "unisdk_protocol_title";
    public static final String UNISDK_PROTOCOL_MISSING_REQUIRED = "unisdk_protocol_missing_required";
    public static final String UNISDK_PROTOCOL_CONFIRM = "unisdk_protocol_confirm";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_MSG = "unisdk_protocol_reject_confirm_msg";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_OK = "unisdk_protocol_reject_confirm_ok";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_BACK = "unisdk_protocol_reject_confirm_back";
    public static final String UNISDK_PROTOCOL_ACCEPT = "unisdk_protocol_accept";
    public static final String UNISDK_PROTOCOL_ACCEPT_ALL = "unisdk_protocol_accept_all";
    public static final String UNISDK_PROTOCOL_REJECT = "unisdk_protocol_reject";
    public static final String UNISDK_PROTOCOL_REQUIRED = "unisdk_protocol_required";
    public static final String UNISDK_PROTOCOL_OPTIONAL = "unisdk_protocol_optional";

    /**
     * Sent as Accept-Encoding: gzip, this asks the server for a gzip-compressed body; a reply
     * marked Content-Encoding: gzip then has to be decompressed before it is read as text or JSON.
     */
    public static final String ACCEPT_ENCODING_GZIP = "gzip";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ON_PAGE_ERROR = "onPageError";

    /**
     * The Android URL prefix for files packaged in the app's assets folder; appending "page.html"
     * addresses assets/page.html.
     */
    public static final String HTML_LOCAL_PATH = "file:///android_asset/";
    public static final String HTML_CONTENT_TYPE = "text/html";
    /**
     * Takes two %s arguments in order: attributes for the html tag, such as HTML_RTL or an empty
     * string, and then the body markup. Its viewport pins the width to the device and turns off
     * user zoom.
     */
    public static final String HTML_TEMPLATE_OLD =
            "<!DOCTYPE html >\n" +
                    "<html %s>\n" +
                    "<head>\n" +
                    "<meta charset=\"UTF-8\"/>" +
                    "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=0\"/>" +
                    "</head>" +
                    "<body style=\"word-wrap:break-word;\">%s</body>" +
                    "</html>";
    /**
     * Takes three arguments in order: html attributes, an int width for the viewport, and the body
     * markup. For example, String.format(HTML_TEMPLATE, HTML_RTL, 360, body) yields <html
     * dir="rtl" lang=""> with width=360, while passing a non-integer for %d throws
     * IllegalFormatConversionException.
     */
    public static final String HTML_TEMPLATE =
            "<!DOCTYPE html>\n" +
                    "<html %s>" +
                    "<head>" +
                    "<meta charset=\"UTF-8\"/>" +
                    "<meta name=\"viewport\" content=\"width=%d\"/>" +
                    "</head>" +
                    "<body style=\"word-wrap:break-word;\">%s</body>" +
                    "</html>";
    /**
     * Scales the page with the CSS zoom property; %d takes an int, so a factor of 2 produces
     * style.zoom = '2', and fractional scales cannot be expressed.
     */
    public static final String HTML_ZOOM_SCRIPT = "document.querySelector(\"html\").style.zoom = \'%d\'";
    /**
     * When passed as the first argument of either template, this makes the page lay out right to
     * left; the empty lang attribute leaves the language unset.
     */
    public static final String HTML_RTL = "dir=\"rtl\" lang=\"\"";
    /**
     * Keyboard navigation for the page: tabIndex 1 goes to the first confirm button, and 2 goes to
     * the first cancel button and every link. currentFocus holds a link index, or 100 on confirm
     * and 101 on cancel. ArrowUp leaves a button for link 0, otherwise moving up one link and
     * stopping at 0. ArrowDown moves down one link, jumps from the last link to confirm, and does
     * nothing on a button. ArrowRight focuses confirm. ArrowLeft blurs confirm and focuses cancel
     * if present. Example: with three links and focus on link 2, ArrowDown sets 100.
     */
    public static final String HTML_FOCUS_SCRIPT =
            "document.body.focus();\n"
                    + "var btnList = document.getElementsByClassName(\"btn confirm-btn\");\n"
                    + "var cancelBtnList = document.getElementsByClassName(\"btn cancel-btn\");\n"
                    + "var currentFocus = 0;\n"
                    + "if (btnList.length > 0) {\n"
                    + "    btnList[0].setAttribute(\"tabIndex\", 1);\n"
                    + "    btnList[0].focus();\n"
                    + "    btnList[0].onfocus = function(e){\n"
                    + "        currentFocus = 100;\n"
                    + "    }\n"
                    + "}\n\n"

                    + "if (cancelBtnList.length > 0) {\n"
                    + "    cancelBtnList[0].setAttribute(\"tabIndex\", 2);\n"
                    + "    cancelBtnList[0].onfocus = function(e){\n"
                    + "        currentFocus = 101;\n"
                    + "    }\n"
                    + "}\n\n"

                    + "var aLinkList = document.getElementsByTagName(\"a\");\n"
                    + "for (var i = 0; i < aLinkList.length; i++) {\n"
                    + "    aLinkList[i].setAttribute(\"tabIndex\", 2);\n"
                    + "    aLinkList[i].onfocus = function(e){\n"
                    + "    }\n"
                    + "}\n"
                    + "document.onkeydown = function(event) {\n"
                    + "    var key = event.key;\n"
                    + "    if (key == \"ArrowUp\") {\n"
                    + "        if (currentFocus == 100 || currentFocus == 101) {\n"
                    + "            if (btnList.length > 0) {\n"
                    + "                btnList[0].blur();\n"
                    + "            }\n"
                    + "            if (cancelBtnList.length > 0) {\n"
                    + "                cancelBtnList[0].blur();\n"
                    + "            }\n"
                    + "            currentFocus = 0;\n"
                    + "        }\n"
                    + "        if (currentFocus == 0) {\n"
                    + "            currentFocus = 0\n"
                    + "        } else if (currentFocus > 0) {\n"
                    + "            currentFocus -= 1;\n"
                    + "        }\n"
                    + "        aLinkList[currentFocus].focus();\n"
                    + "    } else if (key == \"ArrowDown\") {\n"
                    + "        if (currentFocus == 100 || currentFocus == 101) {\n"
                    + "        } else{\n"
                    + "            if (currentFocus >= aLinkList.length - 1) {\n"
                    + "                currentFocus = 100\n"
                    + "                if (btnList.length > 0) {\n"
                    + "                    btnList[0].focus();\n"
                    + "                }\n"
                    + "            } else if (currentFocus < aLinkList.length) {\n"
                    + "                currentFocus += 1;\n"
                    + "                aLinkList[currentFocus].focus();\n"
                    + "            }\n"
                    + "        }\n"
                    + "    } else if (key == \"ArrowRight\") {\n"
                    + "        if (btnList.length > 0) {\n"
                    + "            btnList[0].focus();\n"
                    + "        }\n"
                    + "    } else if (key == \"ArrowLeft\") {\n"
                    + "        if (btnList.length > 0) {\n"
                    + "            btnList[0].blur();\n"
                    + "        }\n"
                    + "        if (cancelBtnList.length > 0) {\n"
                    + "            cancelBtnList[0].focus();\n"
                    + "        } else {\n"
                    + "            if (aLinkList.length > 0) {\n"
                    + "            }\n"
                    + "        }\n"
                    + "    }\n"
                    + "};";

    // 安卓启动器本地协议配置
    public static final String LAUNCHER_LOCAL_PROTOCOL_DEFAULT = "default_protocol";
    /**
     * These names include their extensions, so a lookup by name must use them exactly as written.
     */
    public static final String LAUNCHER_LOCAL_PROTOCOL = "local_protocol_default.zip";
    public static final String LAUNCHER_LOCAL_DEFAULT_PROP = "protocol_launcher.json";
}
