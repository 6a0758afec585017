package com.gardevo.pcnetandroid.foliomodel;

import android.net.Uri;

/**
 * A file of an installed folio.
 */
public abstract class Asset {
    public Uri uri;
}
