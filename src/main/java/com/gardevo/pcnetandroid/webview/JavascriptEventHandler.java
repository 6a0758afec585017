package com.gardevo.pcnetandroid.webview;

/**
 * What the page side of DpsWebViewJavascriptInterface tells its web view. Called on the bridge
 * thread.
 */
public interface JavascriptEventHandler {
    /**
     * A touch event of the page at (x, y) on an element of the given size; consumed when the page
     * handled it itself.
     */
    void onJSEvent(String type, int x, int y, int width, int height, boolean consumed);

    /**
     * Whether the web view can scroll its content in the given direction (each -1, 0 or 1).
     */
    boolean canScroll(int x, int y, int directionX, int directionY);
}
