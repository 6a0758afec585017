// Sends window.open and the page's target="_blank" links to the app. A link is taken once: it
// loses its target.
(function () {
    function openInNewWindow(url) {
        webViewBridge.openInNewWindow(new URL(String(url), document.baseURI).href);
        return null;
    }
    window.open = openInNewWindow;
    window.walkDomElements(document.documentElement, function (element) {
        if (element.href && element.target === '_blank') {
            element.removeAttribute('target');
            element.addEventListener('click', function (event) {
                event.preventDefault();
                openInNewWindow(element.href);
            });
        }
    });
})();
