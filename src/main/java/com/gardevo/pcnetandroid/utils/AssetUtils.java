/*
 * Checks whether the packaged assets contain the banner page.
 */
package com.gardevo.pcnetandroid.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
    public static final String BANNER_PAGE = "banner/index.html";

    private final Context _context;

    @Inject
    public AssetUtils(Context context) {
        _context = context;
    }

    /**
     * True when the banner page ships in the assets.
     */
    public boolean evaluateBannerAvailability() {
        // Opening the asset is the whole test. The stream closes at once, and any IOException,
        // including a missing file, gives false.
        try (InputStream stream = _context.getAssets().open(BANNER_PAGE)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
