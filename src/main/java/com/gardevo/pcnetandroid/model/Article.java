package com.gardevo.pcnetandroid.model;

import com.gardevo.pcnetandroid.foliomodel.Tile;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * An article of a folio: its tiles and web overlays.
 */
public class Article {
    public String id;
    public String title;
    public boolean trustedContent;
    public final List<Tile> tiles = new ArrayList<Tile>();
    public final List<WebviewOverlay> overlays = new ArrayList<WebviewOverlay>();

    private String _namedAnchor = null;

    /**
     * Whether the article's HTML may use the reading API.
     */
    public boolean isTrustedContent() {
        return trustedContent;
    }

    /**
     * The anchor a navigation asked for, once.
     */
    public synchronized String getAndResetNamedAnchor() {
        String anchor = _namedAnchor;
        _namedAnchor = null;
        return anchor;
    }

    public synchronized void setNamedAnchor(String namedAnchor) {
        _namedAnchor = namedAnchor;
    }
}
