// Tells the app of each touch of the page and whether the page handled it. The placeholder is
// replaced by true or false; when true, a move the web view can scroll counts as handled.
(function () {
    if (window.touchBridgeInstalled) {
        return;
    }
    window.touchBridgeInstalled = true;
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var last = null;
    function forward(event) {
        var touch = event.changedTouches[0];
        var x = Math.round(touch.clientX), y = Math.round(touch.clientY);
        var box = event.target.getBoundingClientRect ? event.target.getBoundingClientRect() : { width: 0, height: 0 };
        var consumed = event.defaultPrevented;
        if (isApi15 && event.type === 'touchmove' && last) {
            consumed = consumed || webViewBridge.api15CanScroll(x, y, Math.sign(last.x - x), Math.sign(last.y - y));
        }
        last = { x: x, y: y };
        webViewBridge.jsEvent(event.type, x, y, Math.round(box.width), Math.round(box.height), consumed);
    }
    ['touchstart', 'touchmove', 'touchend'].forEach(function (type) {
        document.addEventListener(type, forward, false);
    });
})();
