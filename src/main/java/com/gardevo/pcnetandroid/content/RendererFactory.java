package com.gardevo.pcnetandroid.content;

import android.graphics.Bitmap;

import com.gardevo.pcnetandroid.foliomodel.PdfAsset;
import com.gardevo.pcnetandroid.foliomodel.RasterAsset;
import com.gardevo.pcnetandroid.image.BitmapFactory;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.pdf.PdfManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the renderers of a tile's assets.
 */
@Singleton
public class RendererFactory {
    private final BitmapFactory _bitmapFactory;
    private final PdfManager _pdfManager;

    @Inject
    public RendererFactory(BitmapFactory bitmapFactory, PdfManager pdfManager) {
        _bitmapFactory = bitmapFactory;
        _pdfManager = pdfManager;
    }

    public Renderer rendererForAsset(Article article, final RasterAsset asset) {
        return new Renderer() {
            @Override
            public Bitmap render() {
                return _bitmapFactory.decode(asset.uri);
            }
        };
    }

    /**
     * Renders the first page of the PDF: at half its size for a low-resolution renderer, at twice
     * its size for a viewport, otherwise at its size.
     */
    public Renderer rendererForPdfAsset(Article article, final PdfAsset asset, boolean lowResolution, boolean viewport) {
        final float scale = (lowResolution ? 0.5f : 1f) * (viewport ? 2f : 1f);
        return new Renderer() {
            @Override
            public Bitmap render() {
                return _pdfManager.renderPage(asset.uri, 0, scale);
            }
        };
    }
}
