package com.gardevo.pcnetandroid.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Renders PDF pages with the platform's PdfRenderer.
 */
@Singleton
public class PdfManager {
    @Inject
    public PdfManager() {
    }

    /**
     * Renders a page of the PDF file at the given scale of its size; null, logged, when the file
     * cannot be rendered or the host has no working PdfRenderer.
     */
    public synchronized Bitmap renderPage(Uri fileUri, int pageIndex, float scale) {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(fileUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(descriptor);
                PdfRenderer.Page page = renderer.openPage(pageIndex)) {
            Bitmap bitmap = Bitmap.createBitmap(Math.round(page.getWidth() * scale), Math.round(page.getHeight() * scale), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Exception | LinkageError e) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot render page %d of %s", pageIndex, fileUri);
            return null;
        }
    }
}
