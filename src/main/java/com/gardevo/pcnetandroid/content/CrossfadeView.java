package com.gardevo.pcnetandroid.content;

import android.content.Context;
import android.widget.FrameLayout;

import com.gardevo.pcnetandroid.content.delegates.ContentLifecycle;
import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle.ReadyState;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

/**
 * Stacks a tile's background (its thumbnail), foreground and viewport (the page at a higher
 * resolution) views. The background shows until the foreground is ready, then the foreground fades
 * in over it; the viewport covers both once it is ready. Ready when the foreground is.
 */
public class CrossfadeView extends FrameLayout implements IContent {
    private static final int DEFAULT_CROSSFADE_DURATION = 300;

    private final AssetView _background;
    private final AssetView _foreground;
    private final ContentLifecycle _lifecycle;
    private final int _crossfadeDuration;

    /**
     * The background and viewport views may be null; a negative crossfade duration (ms) means the
     * default one. The content type is the tile's as a whole.
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView background, AssetView foreground,
            AssetView viewport, SignalFactory signalFactory, int crossfadeDuration) {
        super(context);
        _background = background;
        _foreground = foreground;
        _lifecycle = new ContentLifecycle(this, signalFactory);
        _crossfadeDuration = (crossfadeDuration < 0 ? DEFAULT_CROSSFADE_DURATION : crossfadeDuration);
        for (AssetView view : new AssetView[] { background, foreground, viewport }) {
            if (view != null) {
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        _foreground.setAlpha(0f);
        _foreground.getLifecycleDelegate().addReadyToDisplayHandler(new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent content) {
                onForegroundReadyStateChanged();
            }
        });
    }

    @Override
    public ContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    private void onForegroundReadyStateChanged() {
        ReadyState readyState = _foreground.getLifecycleDelegate().getReadyState();
        if (readyState == ReadyState.READY_TO_DISPLAY) {
            _foreground.animate().alpha(1f).setDuration(_crossfadeDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (_background != null) {
                        _background.setVisibility(GONE);
                    }
                }
            });
        }
        _lifecycle.setReadyState(readyState);
    }
}
