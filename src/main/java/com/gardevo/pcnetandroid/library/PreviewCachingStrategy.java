/*
 * Registers itself as the grid's scroll listener. On each scroll it asks the preview provider to
 * load previews, at prefetch priority, for the rows in the next screenful below the visible ones.
 * It remembers the last row handled, so no row is prefetched twice, even after scrolling back up.
 */
package com.gardevo.pcnetandroid.library;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;
import com.gardevo.pcnetandroid.library.preview.PreviewLoadPriority;
import com.gardevo.pcnetandroid.model.Folio;

import java.util.List;

/**
 * Loads the previews of the rows just below the visible ones while the grid scrolls, so they are
 * there before the rows come into view.
 */
public class PreviewCachingStrategy implements AbsListView.OnScrollListener {
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator =
            new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.PREFETCH);
    private int _lastPrefetchedRow = -1;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        _previewProvider = previewProvider;
        view.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = view.getAdapter();
        // Prefetches one screenful ahead. With first 4, 3 visible and 20 rows, end is 10 and rows
        // 7 to 9 are handled; a next call with first 5 handles only row 10.
        int end = Math.min(firstVisibleItem + 2 * visibleItemCount, totalItemCount);
        for (int row = Math.max(firstVisibleItem + visibleItemCount, _lastPrefetchedRow + 1); row < end; row++) {
            Object item = adapter.getItem(row);
            // Items are rows holding lists of folios. Anything else is skipped but still counted
            // as handled.
            if (item instanceof List) {
                for (Object folio : (List<?>) item) {
                    if (_previewProvider.getCachedPreview((Folio) folio) == null) {
                        // Previews that are already cached are not requested again. No handler is
                        // passed, since nothing shows these previews yet.
                        _previewProvider.loadPreview((Folio) folio, _priorityGenerator.next(), null);
                    }
                }
            }
            _lastPrefetchedRow = row;
        }
    }
}
