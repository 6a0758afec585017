/*
 * Turns a flat folio list into grid rows for a list view, where each row is one CoverGroup holding
 * _numColumns CoverViews. The adapter listens to the library view model's changed signal and swaps
 * in its displayable folios on the UI thread. Filtering only asks the view model to recompute
 * those folios, so new results arrive through that signal rather than through the Filter itself.
 */
package com.gardevo.pcnetandroid.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.gardevo.pcnetandroid.library.model.LibraryViewModel;
import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;
import com.gardevo.pcnetandroid.library.preview.PreviewLoadPriority;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable {
    private final Activity _activity;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    FolioPreviewProvider _previewProvider;
    private List<Folio> _folioList = null;
    private CoverFilter _coverFilter = null;
    /**
     * Starts at 1 and is changed only by setNumColumns, which rejects values below 1, so the
     * division in getCount and the row index arithmetic never use zero.
     */
    private int _numColumns = 1;
    private LibraryViewModel _libraryViewModel;
    private final Signal.Handler<Void> _changeHandler;
    private int _verticalSpacing;
    private int _horizontalSpacing;

    public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> initialFolioList) {
        super();
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = initialFolioList;
        _libraryViewModel = libraryViewModel;

        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void a) {
                CoverAdapter.this.setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };
        _libraryViewModel.getChangedSignal().add(_changeHandler);
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    public void setNumColumns(int columns) {
        // Non-positive or unchanged counts are ignored. A real change triggers a refresh because
        // both the row count and how folios group into rows depend on it.
        if (columns > 0 && _numColumns != columns) {
            _numColumns = columns;
            notifyDataSetChanged();
        }
    }

    /**
     * Spacing is only read when a new CoverGroup is created, so it should be set before rows are
     * built; existing rows are not refreshed.
     */
    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }

    @Override
    public int getCount() {
        // Rows are the folio count divided by columns, rounded up: 7 folios in 3 columns gives
        // ceil(7/3) = 3 rows, the last holding one folio.
        return (int) (_folioList == null ? 0 : Math.ceil((double) _folioList.size() / _numColumns));
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        if (_folioList == null)
            return null;
        // Row 2 with 3 columns over 7 folios gives fromIndex 6 and toIndex min(9, 7) = 7, a
        // one-element sublist.
        int fromIndex = _numColumns * position;
        int toIndex = Math.min(fromIndex + _numColumns, _folioList.size());
        return _folioList.subList(fromIndex, toIndex);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoverGroup group = null;
        // reuse the CoverGroup if it's passed in, else we have to create a new CoverGroup
        // basically, recycling the view
        if (convertView instanceof CoverGroup && ((CoverGroup) convertView).getNumColumns() == _numColumns)
            group = (CoverGroup) convertView;
        else
            group = new CoverGroup(_activity, _numColumns, _horizontalSpacing,
                    _verticalSpacing, _loadPriorityGenerator, _previewProvider);

        // iterate over all the folios we're representing in this view
        for (int i = 0; i < _numColumns; i++) {
            // Slots past the end of the list receive a null folio, so a recycled row never keeps
            // showing covers from its previous position.
            int index = _numColumns * position + i;
            CoverView folioView = group.getCoverView(i);

            // if there is a folio we can reassign this coverview
            if (_folioList != null && index < _folioList.size()) {
                folioView.setFolio(_folioList.get(index));
            }
            // else clear the cover view
            else {
                folioView.setFolio(null);
            }
        }

        return group;
    }

    private void setFolioList(final List<Folio> list) {
        // Invoking notifyDataSetChanged should always happen from the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null lists and lists equal to the current one are skipped, avoiding a needless
                // refresh when the view model signals without a real change.
                if (list != null && !list.equals(_folioList)) {
                    _folioList = list;
                    CoverAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Filtering refreshes the displayable folios of the library view model.
     */
    public Filter getFilter() {
        if (_coverFilter == null)
            _coverFilter = new CoverFilter();
        return _coverFilter;
    }

    private class CoverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Android runs performFiltering on a worker thread. Returning null and publishing
            // nothing is intended, since the view model's changed signal delivers the refreshed
            // list through setFolioList.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results) {
        }
    }
}
