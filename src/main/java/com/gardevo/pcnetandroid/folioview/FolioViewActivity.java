/*
 * Builds a vertical layout with the article area above previous and next buttons. It sets the
 * folio named in the intent on FolioViewModel and redraws the article whenever the model's current
 * article changes. showArticle fills the area with one view per tile that ContentFactory can make
 * and one framed WebOverlayView per overlay. It keeps the area invisible and leaves a
 * ContentReadyHandler to call onShowContent or onHideContent. The outer layout's touch overrides
 * run onSwipe, which decides once per gesture whether the reader or the content takes it. Every
 * article change goes through FolioViewModel, and the model's signal then drives showArticle.
 */
package com.gardevo.pcnetandroid.folioview;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.content.ContentFactory;
import com.gardevo.pcnetandroid.content.ContentReadyHandler;
import com.gardevo.pcnetandroid.content.IContent;
import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle;
import com.gardevo.pcnetandroid.content.overlays.web.WebOverlayView;
import com.gardevo.pcnetandroid.folioview.gesture.OnGestureListener;
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.foliomodel.Tile;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;
import com.gardevo.pcnetandroid.webview.DpsAbstractWebView;
import com.gardevo.pcnetandroid.webview.GestureTarget;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The reader: shows the current article of the folio named by EXTRA_FOLIO_ID, one view per tile
 * and per overlay, hidden until its tiles are ready, with buttons to the previous and next article.
 * A sideways swipe that the content leaves to the reader turns the article too.
 */
public class FolioViewActivity extends Activity implements ContentReadyHandler.ContentReadyListener {
    public static final String EXTRA_FOLIO_ID = "folioId";

    @Inject
    LibraryModel _libraryModel;
    @Inject
    FolioViewModel _folioViewModel;
    @Inject
    ContentFactory _contentFactory;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Its children are replaced on each showArticle, and webViewAt hit-tests them.
     */
    LinearLayout _articleView;
    private ContentReadyHandler _contentReadyHandler;
    /**
     * UNKNOWN until the touch moves past the slop. It then becomes CENTRAL, where the reader turns
     * the article, or WEBVIEW, where the content keeps the gesture. Reset on every ACTION_DOWN.
     */
    private GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    /**
     * Position of the last ACTION_DOWN in the outer layout's coordinates; every offset and hit
     * test is measured from it.
     */
    private float _downX;
    private float _downY;

    /**
     * Runs on whatever thread dispatches the signal. runOnUiThread moves the view changes onto the
     * UI thread.
     */
    private final Signal.Handler<Integer> _currentArticleChangedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer index) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showArticle();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _articleView = new LinearLayout(this);
        _articleView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(this);
        // Each button passes its step to setCurrentArticleIndex, so stepping past either end is
        // ignored by the model.
        buttons.addView(createButton(R.string.previous_article, -1));
        buttons.addView(createButton(R.string.next_article, 1));
        // The layout sees a gesture before the content unless the content disallowed it.
        LinearLayout layout = new LinearLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // Returning true here takes the rest of the gesture away from the children.
                // onSwipe returns true only after it has chosen CENTRAL.
                return onSwipe(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Reached when no child took the gesture or after interception. Returning true
                // keeps the following events of the gesture coming here.
                onSwipe(event);
                return true;
            }
        };
        layout.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the article area fill whatever height the buttons leave.
        layout.addView(_articleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);

        // The folio is set before the handler is added, so its article signal is not seen here and
        // showArticle is called directly. If the folio is already current, the model keeps its
        // index and this call still draws that article.
        _folioViewModel.setCurrentFolio(_libraryModel.getFolios().get(getIntent().getStringExtra(EXTRA_FOLIO_ID)));
        _folioViewModel.getCurrentArticleChangedSignal().add(_currentArticleChangedHandler);
        showArticle();
    }

    @Override
    protected void onDestroy() {
        // Removing the handler and disabling the ready handler stop a destroyed activity from
        // redrawing or showing content.
        _folioViewModel.getCurrentArticleChangedSignal().remove(_currentArticleChangedHandler);
        if (_contentReadyHandler != null) {
            _contentReadyHandler.setEnabled(false);
        }
        super.onDestroy();
    }

    private Button createButton(int text, final int step) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _folioViewModel.setCurrentArticleIndex(_folioViewModel.getCurrentArticleIndex() + step);
            }
        });
        return button;
    }

    /**
     * Follows a gesture over the reader; true once the reader takes it. A sideways move past the
     * touch slop goes to the reader unless the web view under the touch can scroll that way or its
     * gesture listener keeps the sideways part. The reader turns the article when the gesture ends.
     */
    private boolean onSwipe(MotionEvent event) {
        // Measured from the last down for every event. On a down event they are computed but not
        // used.
        int dx = (int) (event.getX() - _downX);
        int dy = (int) (event.getY() - _downY);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _downX = event.getX();
            _downY = event.getY();
            _gestureTarget = GestureTarget.UNKNOWN;
        } else if (_gestureTarget == GestureTarget.UNKNOWN && Math.hypot(dx, dy) > ViewConfiguration.get(this).getScaledTouchSlop()) {
            DpsAbstractWebView webView = webViewAt((int) _downX, (int) _downY);
            OnGestureListener.Vector2D allowed = new OnGestureListener.Vector2D(dx, dy);
            if (webView != null) {
                // The listener can keep part of the scroll for the content by returning a smaller
                // vector. SimpleOnGestureListener returns the vector unchanged.
                allowed = webView.getGestureListener().allowScroll(allowed);
            }
            // Sideways only when the allowed x is larger in size than the allowed y; a tie counts
            // as vertical.
            boolean sideways = Math.abs(allowed.x) > Math.abs(allowed.y);
            // canScroll is asked with -signum(dx), so a leftward move (dx < 0) asks about
            // direction +1. The reader takes the gesture only if it is sideways and either no web
            // view is under the down point or that web view answers false.
            _gestureTarget = sideways && (webView == null || !webView.canScroll((int) _downX, (int) _downY, -Integer.signum(dx), 0))
                    ? GestureTarget.CENTRAL : GestureTarget.WEBVIEW;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && _gestureTarget == GestureTarget.CENTRAL) {
            // Turns once, on release, against the finger's direction. dx = -80 gives index + 1 and
            // dx = +80 gives index - 1. A release at dx = 0 asks for the same index, which the
            // model ignores.
            _folioViewModel.setCurrentArticleIndex(_folioViewModel.getCurrentArticleIndex() - Integer.signum(dx));
        }
        // After a down event this is always false, because the target was just reset, so a new
        // gesture is never taken at its start.
        return _gestureTarget == GestureTarget.CENTRAL;
    }

    /**
     * The web view of the tile or overlay at (x, y) of the reader's layout, or null.
     */
    private DpsAbstractWebView webViewAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < _articleView.getChildCount(); i++) {
            View child = _articleView.getChildAt(i);
            child.getHitRect(rect);
            // getHitRect gives the child's bounds in the article area's coordinates. Offsetting by
            // the area's left and top moves them into the outer layout's coordinates, where _downX
            // and _downY were taken.
            rect.offset(_articleView.getLeft(), _articleView.getTop());
            // Tiles can be added directly, while each overlay sits inside a FrameLayout, so the
            // frame's first child is the one checked.
            View view = child instanceof DpsAbstractWebView ? child : ((ViewGroup) child).getChildAt(0);
            if (rect.contains(x, y) && view instanceof DpsAbstractWebView) {
                return (DpsAbstractWebView) view;
            }
        }
        return null;
    }

    private void showArticle() {
        // The old article's handler is disabled first, so late callbacks from it cannot reveal the
        // new views before they are ready.
        if (_contentReadyHandler != null) {
            _contentReadyHandler.setEnabled(false);
            _contentReadyHandler = null;
        }
        _articleView.removeAllViews();
        // Stays invisible until the ready handler calls onShowContent.
        _articleView.setVisibility(View.INVISIBLE);
        List<Article> articles = _folioViewModel.getArticles();
        // With no articles (no folio, or folio.xml could not be read), the area stays empty and
        // hidden.
        if (articles.isEmpty()) {
            return;
        }
        Article article = articles.get(_folioViewModel.getCurrentArticleIndex());
        setTitle(article.title);
        List<IContent> tileViews = new ArrayList<IContent>();
        for (Tile tile : article.tiles) {
            IContent tileView = _contentFactory.contentForTile(article, tile, this);
            // contentForTile can return null, and such a tile gets no view and is not waited on.
            if (tileView != null) {
                tileViews.add(tileView);
                addArticleView((View) tileView);
            }
        }
        for (WebviewOverlay overlay : article.overlays) {
            // Overlay views are not added to tileViews, so readiness depends only on the tiles.
            final WebOverlayView overlayView = new WebOverlayView(this, overlay);
            FrameLayout overlayArea = new FrameLayout(this);
            overlayArea.addView(overlayView);
            // A hidden overlay gets no touches of its own: its area hands them on, so a tap loads it.
            overlayArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Forwards the touch only while the overlay is hidden, and reports whether the
                    // overlay used it. Once the overlay is visible, the area returns false and the
                    // overlay handles touches itself.
                    return overlayView.getVisibility() != View.VISIBLE && overlayView.dispatchTouchEvent(event);
                }
            });
            addArticleView(overlayArea);
        }
        // Created after all views exist, with only the tile views and READY_TO_DISPLAY. This
        // activity is its listener.
        _contentReadyHandler = new ContentReadyHandler(article, tileViews, this, IContentLifecycle.ReadyState.READY_TO_DISPLAY, _threadUtils);
    }

    private void addArticleView(View view) {
        _articleView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    @Override
    public void onShowContent(Object key) {
        _articleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideContent(Object key) {
        _articleView.setVisibility(View.INVISIBLE);
    }
}
