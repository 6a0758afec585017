/*
 * The asset type FolioParser creates for a tile whose type is pdf.
 */
package com.gardevo.pcnetandroid.foliomodel;

public class PdfAsset extends Asset {
}
