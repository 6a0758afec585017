package com.gardevo.pcnetandroid.foliomodel;

/**
 * One page area of an article: its content and the thumbnail shown while the content loads.
 */
public class Tile {
    public Asset content;
    public Asset browseThumbnail;
}
