package com.gardevo.pcnetandroid.image;

import android.graphics.Bitmap;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Decodes image files of installed folios.
 */
@Singleton
public class BitmapFactory {
    @Inject
    public BitmapFactory() {
    }

    /**
     * Null when the file: uri names no decodable image.
     */
    public Bitmap decode(Uri fileUri) {
        return android.graphics.BitmapFactory.decodeFile(fileUri.getPath());
    }
}
