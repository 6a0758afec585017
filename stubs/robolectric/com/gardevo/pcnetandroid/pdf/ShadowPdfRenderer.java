package com.gardevo.pcnetandroid.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the device's android.graphics.pdf.PdfRenderer, which Robolectric's host lacks:
 * PDFBox opens the PDF and draws its pages into the Bitmap. Only what PdfManager calls.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer _renderer;
    private PDDocument _document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: the descriptor is the caller's to close.
        _document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {_renderer, index});
    }

    @Implementation
    protected void close() throws IOException {
        _document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PDDocument _document;
        private int _index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            _document = ((ShadowPdfRenderer) Shadow.extract(renderer))._document;
            _index = index;
        }

        @Implementation
        protected int getWidth() {
            return Math.round(_document.getPage(_index).getCropBox().getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(_document.getPage(_index).getCropBox().getHeight());
        }

        /** Draws the page on white at the bitmap's size (PdfManager passes no clip or transform). */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int width = destination.getWidth();
            int height = destination.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setBackground(Color.WHITE);
            new PDFRenderer(_document).renderPageToGraphics(_index, graphics, width / (float) getWidth(), height / (float) getHeight());
            graphics.dispose();
            destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
        }
    }
}
