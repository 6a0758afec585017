/*
 * Singleton factory whose create builds a PreviewCachingStrategy for the given CoverGridView,
 * passing along the FolioPreviewProvider injected into this factory's field.
 */
package com.gardevo.pcnetandroid.library;

import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {
    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    @Inject
    public PreviewCachingStrategyFactory() {
    }

    public PreviewCachingStrategy create(CoverGridView view) {
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }
}
