/*
 * The page side of the app's JS bridge: window.ym.
 * A call goes to the app as ymBridge.postMessage('{"method":..,"args":{..},"callbackId":..}');
 * the app answers with ym._reply(callbackId, {"code":..,"msg":..}, keep), which calls callback(code, msg).
 * keep leaves the callback registered for further replies (upload progress, image-map taps).
 */
(function () {
    if (window.ym) return;
    var callbacks = {}, seq = 0;

    function call(method, args, callback) {
        var id = null;
        if (typeof callback === 'function') {
            id = 'cb' + (++seq);
            callbacks[id] = callback;
        }
        window.ymBridge.postMessage(JSON.stringify({method: method, args: args || {}, callbackId: id}));
    }

    var ym = {
        call: call,
        // a plug-in call: name.method(args)
        plugin: function (name, method, args, callback) {
            call('plugin', {name: name, method: method, args: args || {}}, callback);
        },
        _reply: function (id, result, keep) {
            var callback = callbacks[id];
            if (!keep) delete callbacks[id];
            if (callback) callback(result.code, result.msg);
        }
    };
    ['request', 'upload', 'wxPay', 'aliPay', 'unionPay', 'wxLogin', 'getCacheSize', 'clearCache', 'saveFiles', 'saveImage',
        'capture', 'share', 'showOptions', 'photoView', 'imageMap', 'requestPermissions', 'present', 'scan', 'update'].forEach(function (m) {
        ym[m] = function (args, callback) {
            call(m, args, callback);
        };
    });
    window.ym = ym;
})();
