/*
 * Holds the reader's state: the current folio, its parsed articles and the current article index,
 * all guarded by this object's monitor. setCurrentFolio swaps the folio under the lock and parses
 * the new folio's folio.xml outside it. It then sets the articles and resets the index under the
 * lock, and dispatches the folio change followed by index 0. setCurrentArticleIndex checks bounds
 * under the lock and dispatches outside it. Signals are always dispatched without holding the
 * lock, so handlers can call the synchronized getters.
 */
package com.gardevo.pcnetandroid.folioview.model;

import android.content.Context;

import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.foliomodel.parser.FolioParser;
import com.gardevo.pcnetandroid.library.operation.BaseFolioDownload;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.ChangeSignalMessage;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folio the reader shows, its articles, and which article is current.
 */
@Singleton
public class FolioViewModel {
    private final SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal;
    private final SignalFactory.SignalImpl<Integer> _currentArticleChangedSignal;
    private final Context _context;
    private final FolioParser _folioParser;
    private Folio _currentFolio = null;
    /**
     * Starts as an immutable empty list, so getArticles never returns null, even before any folio
     * is set.
     */
    private List<Article> _articles = Collections.emptyList();
    private int _currentArticleIndex = 0;

    @Inject
    public FolioViewModel(SignalFactory signalFactory, Context context, FolioParser folioParser) {
        _currentFolioChangedSignal = signalFactory.createSignal();
        _currentArticleChangedSignal = signalFactory.createSignal();
        _context = context;
        _folioParser = folioParser;
    }

    public synchronized Folio getCurrentFolio() {
        return _currentFolio;
    }

    /**
     * Loads the articles of the new folio's installed content and makes its first article current.
     */
    public void setCurrentFolio(Folio folio) {
        Folio oldFolio;
        synchronized (this) {
            // The folio is swapped first, so a repeated call with the same folio sees no change
            // and does nothing.
            oldFolio = _currentFolio;
            _currentFolio = folio;
        }
        // Compared by reference. The same folio keeps its articles and index; null clears the
        // articles.
        if (oldFolio != folio) {
            List<Article> articles = new ArrayList<Article>();
            if (folio != null) {
                try {
                    // Parsing reads the file on the calling thread.
                    articles = _folioParser.parse(BaseFolioDownload.getInstallDirectory(_context, folio));
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot read the content of folio %s", folio.getId());
                }
            }
            synchronized (this) {
                _articles = articles;
                _currentArticleIndex = 0;
            }
            _currentFolioChangedSignal.dispatch(new ChangeSignalMessage<Folio>(oldFolio, folio));
            // Index 0 is dispatched even if it equals the old index, because the article list
            // itself changed.
            _currentArticleChangedSignal.dispatch(0);
        }
    }

    public Signal<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }

    /**
     * The current folio's articles; empty when there is none.
     */
    public synchronized List<Article> getArticles() {
        return _articles;
    }

    public synchronized int getCurrentArticleIndex() {
        return _currentArticleIndex;
    }

    /**
     * An index outside the articles is ignored.
     */
    public void setCurrentArticleIndex(int index) {
        synchronized (this) {
            // With 5 articles, -1 and 5 are ignored, as is the current index, so repeating a move
            // dispatches nothing. With no articles, every index is ignored.
            if (index < 0 || index >= _articles.size() || index == _currentArticleIndex) {
                return;
            }
            _currentArticleIndex = index;
        }
        // Dispatched after the lock is released. Handlers such as the reader's read the index back
        // through the getters.
        _currentArticleChangedSignal.dispatch(index);
    }

    public Signal<Integer> getCurrentArticleChangedSignal() {
        return _currentArticleChangedSignal;
    }
}
