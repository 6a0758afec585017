/*
 * Shows one folio in a grid cell and follows it. setFolio swaps which folio's changed signal the
 * cover listens to and requests its preview. A tap either opens the reader or starts a download
 * whose removed signal opens the reader once the folio is installed. A cell is reused by calling
 * setFolio with another folio or null, which is why the callbacks check that the cover still shows
 * the folio they were made for.
 */
package com.gardevo.pcnetandroid.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.folioview.FolioViewActivity;
import com.gardevo.pcnetandroid.library.operation.BaseFolioDownload;
import com.gardevo.pcnetandroid.library.operation.Operation;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.library.preview.FolioPreviewProvider;
import com.gardevo.pcnetandroid.library.preview.PreviewLoadPriority;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.model.PropertyChange;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/**
 * A folio's cover: its preview and title. A tap opens an installed folio in the reader, and
 * downloads any other first.
 */
public class CoverView extends LinearLayout implements View.OnClickListener {
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;

    private final Activity _activity;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    private final FolioPreviewProvider _previewProvider;
    private final ImageView _previewView;
    private final TextView _titleView;
    /**
     * Null while the cell is empty; the cover is then invisible and ignores taps.
     */
    private Folio _folio = null;

    /**
     * Shows the title the folio changes to, such as a rename from the server.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            // Posted so the title view is only touched on the UI thread, whichever thread
            // dispatches. It reads _folio when it runs, so a cover switched in the meantime shows
            // its current folio's title.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_folio != null) {
                        _titleView.setText(_folio.getTitle());
                    }
                }
            });
        }
    };

    public CoverView(Activity activity, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
        super(activity);
        // Fills the injected fields; _operationFactory and _executor are used only by onClick.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _loadPriorityGenerator = loadPriorityGenerator;
        _previewProvider = previewProvider;
        setOrientation(VERTICAL);
        _previewView = new ImageView(activity);
        _previewView.setAdjustViewBounds(true);
        _previewView.setBackgroundColor(Color.LTGRAY);
        addView(_previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _titleView = new TextView(activity);
        addView(_titleView);
        setOnClickListener(this);
        // Invisible until setFolio gives it a folio, so an unused cell keeps its room in the row
        // but shows nothing.
        setVisibility(INVISIBLE);
    }

    /**
     * Null leaves the cell empty.
     */
    public void setFolio(final Folio folio) {
        // Setting the same folio again keeps its preview and listener instead of reloading.
        if (folio == _folio) {
            return;
        }
        if (_folio != null) {
            // Stops the old folio's changes from rewriting this cover's title.
            _folio.getChangedSignal().remove(_folioChangedHandler);
        }
        _folio = folio;
        setVisibility(folio == null ? INVISIBLE : VISIBLE);
        // Cleared first so the previous folio's preview never shows under the new title while the
        // new one loads.
        _previewView.setImageBitmap(null);
        if (folio != null) {
            _titleView.setText(folio.getTitle());
            folio.getChangedSignal().add(_folioChangedHandler);
            // Each request takes a new priority from the generator shared with the other covers.
            _previewProvider.loadPreview(folio, _loadPriorityGenerator.next(), new Signal.Handler<Bitmap>() {
                @Override
                public void onDispatch(Bitmap preview) {
                    // A load that finishes after the cell has moved on to another folio is
                    // ignored.
                    if (_folio == folio) {
                        _previewView.setImageBitmap(preview);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        final Folio folio = _folio;
        // A tap on an empty cell, or on a folio whose isDownloading is true, does nothing.
        if (folio == null || folio.isDownloading()) {
            return;
        }
        if (folio.isInstalled()) {
            openReader(folio);
            return;
        }
        BaseFolioDownload download = _operationFactory.createDownload(folio);
        // Runs once the operation is done and released by its owner, whether it installed, failed
        // or was cancelled. The outcome is read from the folio rather than from the operation.
        download.getRemovedSignal().add(new Signal.Handler<Operation<Void>>() {
            @Override
            public void onDispatch(final Operation<Void> operation) {
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An installed folio means success; a failure shows a toast and a cancel
                        // shows nothing.
                        if (folio.isInstalled()) {
                            openReader(folio);
                        } else if (!operation.isCancelled()) {
                            Toast.makeText(_activity, R.string.download_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        try {
            // Each tap creates a new download, so a double start is not expected here and is only
            // logged.
            download.start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.LIBRARY, e, "Unexpected double start");
        }
    }

    private void openReader(Folio folio) {
        // Only the folio's id goes into the intent.
        _activity.startActivity(new Intent(_activity, FolioViewActivity.class).putExtra(FolioViewActivity.EXTRA_FOLIO_ID, folio.getId()));
    }
}
