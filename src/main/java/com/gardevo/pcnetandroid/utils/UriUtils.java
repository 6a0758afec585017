package com.gardevo.pcnetandroid.utils;

import android.net.Uri;

public final class UriUtils {
    private UriUtils() {
    }

    /**
     * Joins two parts with exactly one slash between them.
     */
    public static String combinePathParts(String first, String second) {
        String start = first.endsWith("/") ? first.substring(0, first.length() - 1) : first;
        String end = second.startsWith("/") ? second.substring(1) : second;
        return start + "/" + end;
    }

    public static boolean isHttpUri(Uri uri) {
        return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
    }

    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Only http(s) needs the network; every other URI resolves offline too.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        return !isHttpUri(uri) || networkUtils.isOnline();
    }
}
