/*
 * Where a clicked URL opens, recorded with each URL click event.
 */
package com.gardevo.pcnetandroid.analytics;

public enum UrlDestination {
    IN_WEB_VIEWER,
    IN_APP_BROWSER,
    EXTERNAL_APP
}
