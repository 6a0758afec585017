/*
 * Three gesture targets: web view, central, or an unknown fallback.
 */
package com.gardevo.pcnetandroid.webview;

public enum GestureTarget {
	WEBVIEW,
	CENTRAL,
	UNKNOWN
}
