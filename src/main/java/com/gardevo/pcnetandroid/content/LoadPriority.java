package com.gardevo.pcnetandroid.content;

public final class LoadPriority {
    private LoadPriority() {
    }

    /**
     * The layer of a tile a view shows.
     */
    public enum ContentType {
        TILE_BACKGROUND,
        TILE_FOREGROUND,
        TILE_VIEWPORT
    }
}
