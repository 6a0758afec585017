package com.gardevo.pcnetandroid.content.overlays;

import com.gardevo.pcnetandroid.content.IContent;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;

/**
 * Content that shows an overlay of an article.
 */
public interface IOverlayView extends IContent {
    WebviewOverlay getData();
}
