/*
 * Lays out a fixed number of CoverViews side by side as one grid row, all sharing one priority
 * generator and one preview provider.
 */
package com.gardevo.pcnetandroid.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;
import com.gardevo.pcnetandroid.library.preview.PreviewLoadPriority;

/**
 * One row of the cover grid: numColumns covers of equal width.
 */
public class CoverGroup extends LinearLayout {
    private final CoverView[] _coverViews;

    public CoverGroup(Activity activity, int numColumns, int horizontalSpacing, int verticalSpacing,
                      PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
        super(activity);
        setOrientation(HORIZONTAL);
        // Half the spacing here plus each cover's half-spacing margins gives full spacing at both
        // edges and between covers. With spacing 10, the edges get 5 padding + 5 margin and
        // neighbours get 5 + 5.
        setPadding(horizontalSpacing / 2, 0, horizontalSpacing / 2, verticalSpacing);
        _coverViews = new CoverView[numColumns];
        for (int i = 0; i < numColumns; i++) {
            _coverViews[i] = new CoverView(activity, loadPriorityGenerator, previewProvider);
            // Width 0 with weight 1 splits the row's width equally among the columns.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(horizontalSpacing / 2, 0, horizontalSpacing / 2, 0);
            addView(_coverViews[i], params);
        }
    }

    public int getNumColumns() {
        return _coverViews.length;
    }

    /**
     * index must be from 0 to getNumColumns() - 1.
     */
    public CoverView getCoverView(int index) {
        return _coverViews[index];
    }
}
