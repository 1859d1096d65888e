// JS bridge of the web view module: pages call postMsgToNative / nativeCall, native answers
// through window.UniSDKNativeCallback(identifier, payload, nativeSendTime).
(function () {
    if (typeof window.postMsgToNative === 'function') {
        return;
    }
    var callbacks = {};
    var seq = 0;
    window.postMsgToNative = function (methodId, reqData, callback) {
        var msg = typeof methodId === 'object' ? methodId : {methodId: methodId, reqData: reqData || {}};
        if (typeof callback === 'function') {
            msg.identifier = 'cb_' + (++seq);
            callbacks[msg.identifier] = callback;
        }
        msg._jsSendTime = Date.now();
        window.AndroidJSBridge.postMsgToNative(JSON.stringify(msg));
    };
    window.nativeCall = function (action, data) {
        window.AndroidJSBridge.nativeCall(action, typeof data === 'string' ? data : JSON.stringify(data || {}));
    };
    window.UniSDKNativeCallback = function (identifier, payload, nativeSendTime) {
        var callback = callbacks[identifier];
        if (!callback) {
            return;
        }
        delete callbacks[identifier];
        var data = payload;
        try {
            data = JSON.parse(payload);
        } catch (e) {
            // not JSON: hand over the text
        }
        callback(data, nativeSendTime);
    };
})();
