package com.gardevo.pcnetandroid.content;

import android.graphics.Bitmap;

/**
 * Makes the bitmap of an asset; runs off the UI thread.
 */
public interface Renderer {
    /**
     * Null when the asset cannot be rendered.
     */
    Bitmap render();
}
