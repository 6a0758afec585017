/*
 * Overlay kinds. FolioParser matches an overlay's type attribute against these names, ignoring
 * case.
 */
package com.gardevo.pcnetandroid.foliomodel.parser;

public enum OverlayType {
    WEBVIEW
}
