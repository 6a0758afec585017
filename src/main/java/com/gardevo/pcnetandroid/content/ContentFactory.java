/*
 * Builds the view for a single tile, choosing it by the runtime type of the tile's content. Raster
 * and PDF assets become a CrossfadeView, with an optional background layer made from the tile's
 * browse thumbnail when that thumbnail is a raster asset. HTML assets become an HtmlAssetView. The
 * injected RendererFactory supplies a renderer for each AssetView, and the shared SignalFactory is
 * passed to every view that is built.
 */
package com.gardevo.pcnetandroid.content;

import android.content.Context;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.HtmlAsset;
import com.gardevo.pcnetandroid.foliomodel.PdfAsset;
import com.gardevo.pcnetandroid.foliomodel.RasterAsset;
import com.gardevo.pcnetandroid.foliomodel.Tile;
import com.gardevo.pcnetandroid.folioview.controller.FolioViewUtils;
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.image.BitmapFactory;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.pdf.PdfManager;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory
{
    /**
     * These fields are package-private and not final so the injection adapter can assign them
     * directly after calling the empty constructor.
     */
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;
    
    @Inject
    public ContentFactory() { }
    
    public IContent contentForTile(
            final Article article,
            final Tile tile,
            final Context context)
    {
        // The result stays null when the tile is null or its content is not a raster, PDF or HTML
        // asset, so callers must handle a null result.
        IContent tileView = null;
        
        if (tile != null)
        {
            // A thumbnail of any type other than RasterAsset is treated as absent, which means no
            // background layer is built for it.
            RasterAsset thumbnail = (tile.browseThumbnail instanceof RasterAsset ? (RasterAsset) tile.browseThumbnail : null);
            
            if (tile.content instanceof RasterAsset)
                tileView = contentForRasterAsset(article, (RasterAsset) tile.content, thumbnail, context);
            
            else if (tile.content instanceof PdfAsset)
                tileView = contentForPdfAsset(article, (PdfAsset) tile.content, thumbnail, context);
            
            else if (tile.content instanceof HtmlAsset)
                tileView = contentForHtmlAsset(article, (HtmlAsset) tile.content, thumbnail, context);
        }
        
        return tileView;
    }
    
    private CrossfadeView contentForRasterAsset(
            Article article,
            RasterAsset asset,
            RasterAsset thumbnail,
            Context context)
    {
        // With no thumbnail, bgView is null and the crossfade has only a foreground layer.
        AssetView bgView = (thumbnail == null ? null : new AssetView(
                context,
                thumbnail,
                _rendererFactory.rendererForAsset(article, thumbnail),
                LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory));
        
        AssetView fgView = new AssetView(
                context,
                asset,
                _rendererFactory.rendererForAsset(article, asset),
                LoadPriority.ContentType.TILE_FOREGROUND,
                _signalFactory);
        
        // The third layer is null because raster tiles have no separate viewport layer;
        // CrossfadeView is passed TILE_BACKGROUND as its own content type.
        return new CrossfadeView(
                context,
                LoadPriority.ContentType.TILE_BACKGROUND,
                bgView,
                fgView,
                null,
                _signalFactory,
                -1);
    }
    
    private CrossfadeView contentForPdfAsset(
            Article article,
            PdfAsset asset,
            RasterAsset thumbnail,
            Context context)
    {
        // As on the raster path, the background view exists only when there is a thumbnail.
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), (thumbnail == null ? null : thumbnail.uri));
        
        AssetView bgView = (thumbnail == null ? null : new AssetView(
            context,
            thumbnail,
            _rendererFactory.rendererForAsset(article, thumbnail),
            LoadPriority.ContentType.TILE_BACKGROUND,
            _signalFactory));
        
        // The foreground and viewport views share the same PDF asset, and their renderers differ
        // only in the fourth argument to rendererForPdfAsset.
        AssetView fgView = new AssetView(
            context,
            asset,
            _rendererFactory.rendererForPdfAsset(article, asset, false, false),
            LoadPriority.ContentType.TILE_FOREGROUND,
            _signalFactory);
        
        // This third layer loads at TILE_VIEWPORT priority, so a PDF tile can have up to three
        // stacked views, against two for a raster tile.
        AssetView vpView = new AssetView(
            context,
            asset,
            _rendererFactory.rendererForPdfAsset(article, asset, false, true),
            LoadPriority.ContentType.TILE_VIEWPORT,
            _signalFactory);
        
        return new CrossfadeView(
            context,
            LoadPriority.ContentType.TILE_BACKGROUND,
            bgView,
            fgView,
            vpView,
            _signalFactory,
            -1);
    }
    
    /**
     * The thumbnail parameter is accepted but never used, so HTML tiles have no background layer.
     */
    private IContent contentForHtmlAsset(
        Article article,
        HtmlAsset asset,
        RasterAsset thumbnail,
        Context context)
    {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        
        // HTML content gets no renderer from RendererFactory. It takes the article's named anchor
        // and trust flag at build time, and it is the only view here that receives the
        // ActivityLifecycleService.
        return new HtmlAssetView(
            context,
            asset,
            LoadPriority.ContentType.TILE_FOREGROUND,
            article.getAndResetNamedAnchor(),
            article.isTrustedContent(),
            _signalFactory,
            _activityLifecycleService);
    }
}
