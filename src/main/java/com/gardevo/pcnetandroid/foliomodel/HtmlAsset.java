/*
 * The asset type FolioParser creates for a tile whose type is html.
 */
package com.gardevo.pcnetandroid.foliomodel;

public class HtmlAsset extends Asset {
}
