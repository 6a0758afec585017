/*
 * Pairs an ImageView with a ContentLifecycle. Attaching moves the state from NOT_READY to LOADING
 * and queues the render; the background thread renders; then a post back to the UI thread sets the
 * bitmap and the final state.
 */
package com.gardevo.pcnetandroid.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.content.delegates.ContentLifecycle;
import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle.ReadyState;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.Asset;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

/**
 * Shows the bitmap of an asset. Once attached to a window it renders the asset on the background
 * executor, and is ready to display when the bitmap is shown; a failed render leaves it not ready.
 */
public class AssetView extends ImageView implements IContent {
    private final Asset _asset;
    private final Renderer _renderer;
    private final LoadPriority.ContentType _contentType;
    private final ContentLifecycle _lifecycle;

    public AssetView(Context context, Asset asset, Renderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(context);
        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public ContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    public LoadPriority.ContentType getContentType() {
        return _contentType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a view that is not ready starts a render. Re-attaching a view that is loading or
        // ready does nothing, while one whose render failed tries again.
        if (_lifecycle.getReadyState() == ReadyState.NOT_READY) {
            // Set before queuing, so a second attach before load runs does not queue another
            // render.
            _lifecycle.setReadyState(ReadyState.LOADING);
            MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class).execute(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    private void load() {
        // Runs on the background executor, off the UI thread.
        final Bitmap bitmap = _renderer.render();
        if (bitmap == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No bitmap for %s", _asset.uri);
        }
        // The bitmap and state are applied on the UI thread. The bitmap is set first, so handlers
        // told of READY_TO_DISPLAY find it already shown; a null bitmap clears the image.
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
                _lifecycle.setReadyState(bitmap == null ? ReadyState.NOT_READY : ReadyState.READY_TO_DISPLAY);
            }
        });
    }
}
