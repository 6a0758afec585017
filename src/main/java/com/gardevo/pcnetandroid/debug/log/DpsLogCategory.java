package com.gardevo.pcnetandroid.debug.log;

/**
 * The log categories; each is written as its own tag.
 */
public enum DpsLogCategory {
    FOLIO_VIEW,
    HTML,
    ENTITLEMENT,
    JS_BRIDGE,
    DATABASE,
    MODEL,
    AUTHENTICATION,
    WEBVIEW,
    LIBRARY,
    ANALYTICS
}
