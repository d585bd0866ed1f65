// The page's mraid object. Commands reach the SDK as mraid://command/<name>?<params> loads.
(function () {
    var state = "loading", listeners = {};

    function command(name, params) {
        var query = [];
        for (var key in params) {
            query.push(key + "=" + encodeURIComponent(params[key]));
        }
        new Image().src = "mraid://command/" + name + (query.length ? "?" + query.join("&") : "");
    }

    window.mraid = {
        getState: function () { return state; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        close: function () { command("close", {}); },
        open: function (url) { command("open", {url: url}); },
        playVideo: function (uri) { command("playVideo", {uri: uri}); },
        setOrientationProperties: function (properties) {
            command("setOrientationProperties", {
                allowOrientationChange: properties.allowOrientationChange,
                forceOrientation: properties.forceOrientation
            });
        },
        _setState: function (newState) { state = newState; },
        _dispatch: function (event) {
            var args = Array.prototype.slice.call(arguments, 1);
            (listeners[event] || []).forEach(function (listener) { listener.apply(null, args); });
        }
    };
})();
