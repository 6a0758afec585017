package com.gardevo.pcnetandroid.folioview;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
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
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.foliomodel.Tile;
import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The reader: shows the current article of the folio named by EXTRA_FOLIO_ID, one view per tile
 * and per overlay, hidden until its tiles are ready, with buttons to the previous and next article.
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

    LinearLayout _articleView;
    private ContentReadyHandler _contentReadyHandler;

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
        buttons.addView(createButton(R.string.previous_article, -1));
        buttons.addView(createButton(R.string.next_article, 1));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(_articleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(buttons);
        setContentView(layout);

        _folioViewModel.setCurrentFolio(_libraryModel.getFolios().get(getIntent().getStringExtra(EXTRA_FOLIO_ID)));
        _folioViewModel.getCurrentArticleChangedSignal().add(_currentArticleChangedHandler);
        showArticle();
    }

    @Override
    protected void onDestroy() {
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

    private void showArticle() {
        if (_contentReadyHandler != null) {
            _contentReadyHandler.setEnabled(false);
            _contentReadyHandler = null;
        }
        _articleView.removeAllViews();
        _articleView.setVisibility(View.INVISIBLE);
        List<Article> articles = _folioViewModel.getArticles();
        if (articles.isEmpty()) {
            return;
        }
        Article article = articles.get(_folioViewModel.getCurrentArticleIndex());
        setTitle(article.title);
        List<IContent> tileViews = new ArrayList<IContent>();
        for (Tile tile : article.tiles) {
            IContent tileView = _contentFactory.contentForTile(article, tile, this);
            if (tileView != null) {
                tileViews.add(tileView);
                addArticleView((View) tileView);
            }
        }
        for (WebviewOverlay overlay : article.overlays) {
            final WebOverlayView overlayView = new WebOverlayView(this, overlay);
            FrameLayout overlayArea = new FrameLayout(this);
            overlayArea.addView(overlayView);
            // A hidden overlay gets no touches of its own: its area hands them on, so a tap loads it.
            overlayArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return overlayView.getVisibility() != View.VISIBLE && overlayView.dispatchTouchEvent(event);
                }
            });
            addArticleView(overlayArea);
        }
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
