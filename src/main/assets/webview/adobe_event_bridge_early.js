// Runs at page start: the page's window.open goes to the app from its first script on.
window.open = function (url) {
    webViewBridge.openInNewWindow(new URL(String(url), document.baseURI).href);
    return null;
};
