/*
 * The asset type FolioParser creates for raster tiles and for every tile thumbnail.
 */
package com.gardevo.pcnetandroid.foliomodel;

public class RasterAsset extends Asset {
}
