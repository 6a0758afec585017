package com.gardevo.pcnetandroid.foliomodel;

import android.net.Uri;

/**
 * Web content shown over an article.
 */
public class WebviewOverlay {
    public String id;
    public Uri uri;
}
