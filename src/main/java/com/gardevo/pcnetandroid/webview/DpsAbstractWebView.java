package com.gardevo.pcnetandroid.webview;

import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.content.IContent;
import com.gardevo.pcnetandroid.content.delegates.ContentLifecycle;
import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.folioview.gesture.OnGestureListener;
import com.gardevo.pcnetandroid.signal.SignalFactory;
import com.gardevo.pcnetandroid.web.DpsWebChromeClient;
import com.gardevo.pcnetandroid.web.WebViewUtils;

import javax.inject.Inject;

/**
 * A web view of folio content: the reader's settings, clients and bridge, and the gestures of
 * DpsWebViewGestureListener. Subclasses tell which URI they show.
 */
public abstract class DpsAbstractWebView extends android.webkit.WebView implements JavascriptEventHandler, IContent {
    /**
     * The name the page scripts call DpsWebViewJavascriptInterface by.
     */
    public static final String BRIDGE_NAME = "webViewBridge";

    @Inject WebViewUtils _webViewUtils;
    @Inject SignalFactory _signalFactory;

    private final ContentLifecycle _lifecycle;

    private final GestureDetector _gestureDetector;
    private final DpsWebViewGestureListener _gestureListener;

    protected DpsAbstractWebView(Context context, String overlayId) {
        super(context);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _lifecycle = new ContentLifecycle(this, _signalFactory);
        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
        _webViewUtils.applyViewerConfig(this);
        addJavascriptInterface(new DpsWebViewJavascriptInterface(this, overlayId), BRIDGE_NAME);

        _gestureListener = new DpsWebViewGestureListener(this);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return _gestureListener.onDown(event);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return _gestureListener.onSingleTapConfirmed(event);
            }
        });
    }

    /**
     * The content this view shows.
     */
    protected abstract Uri getContentUri();

    /**
     * Loads the content and shows the view; false when there is no content. The view is ready to
     * display once the page has finished.
     */
    public boolean loadContent() {
        Uri uri = getContentUri();
        if (uri == null) {
            return false;
        }
        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent %s", uri);
        loadUrl(uri.toString());
        setVisibility(VISIBLE);
        _lifecycle.setReadyState(IContentLifecycle.ReadyState.LOADING);
        return true;
    }

    /**
     * Called by DpsWebViewClient once a page has finished loading.
     */
    public void onPageFinished() {
        _lifecycle.setReadyState(IContentLifecycle.ReadyState.READY_TO_DISPLAY);
    }

    @Override
    public ContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    public OnGestureListener getGestureListener() {
        return _gestureListener;
    }

    public boolean isUserInteractionEnabled() {
        return isEnabled();
    }

    /**
     * The gesture listener sees every touch; the page only those of a shown, interactive view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = _gestureDetector.onTouchEvent(event);
        if (getVisibility() == VISIBLE && isUserInteractionEnabled()) {
            handled = super.onTouchEvent(event) || handled;
        }
        return handled;
    }

    /**
     * A touch the page handled itself stays with the page: the parent may not take the gesture.
     */
    @Override
    public void onJSEvent(String type, int x, int y, int width, int height, boolean consumed) {
        if (consumed) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            });
        }
    }

    @Override
    public boolean canScroll(int x, int y, int directionX, int directionY) {
        return (directionX != 0 && canScrollHorizontally(directionX))
                || (directionY != 0 && canScrollVertically(directionY));
    }
}
