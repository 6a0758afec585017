/*
 * Keeps a sorted snapshot of the library model's folios. The snapshot is recomputed whenever a
 * folio is added to or removed from the model's folio map. The changed signal is dispatched only
 * when the new list differs from the old one.
 */
package com.gardevo.pcnetandroid.library.model;

import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The folios the library screen shows, ordered by id; follows the library model's folio map.
 */
@Singleton
public class LibraryViewModel {
    private final LibraryModel _libraryModel;
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    /**
     * Replaced whole under the lock rather than modified, so snapshots already handed out are not
     * affected.
     */
    private List<Folio> _displayableFolios = new ArrayList<Folio>();

    @Inject
    public LibraryViewModel(LibraryModel libraryModel, SignalFactory signalFactory) {
        _libraryModel = libraryModel;
        _changedSignal = signalFactory.createSignal();
        // The list passed by either signal is ignored; the whole list is rebuilt from the map.
        Signal.Handler<List<Folio>> folioMapHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> folios) {
                updateDisplayableFolios();
            }
        };
        _libraryModel.getFolios().getAddSignal().add(folioMapHandler);
        _libraryModel.getFolios().getRemoveSignal().add(folioMapHandler);
        // Fills the list at once; no listener can have been added to the new signal yet.
        updateDisplayableFolios();
    }

    public synchronized List<Folio> getDisplayableFolios() {
        // Returns a copy, so callers cannot change the shared list.
        return new ArrayList<Folio>(_displayableFolios);
    }

    public Signal<Void> getChangedSignal() {
        return _changedSignal;
    }

    /**
     * Recomputes the list and tells when it changed.
     */
    public void updateDisplayableFolios() {
        List<Folio> folios = new ArrayList<Folio>(_libraryModel.getFolios().values());
        Collections.sort(folios, new Comparator<Folio>() {
            @Override
            public int compare(Folio first, Folio second) {
                // Every folio needs a non-null id, or sorting throws.
                return first.getId().compareTo(second.getId());
            }
        });
        boolean changed;
        synchronized (this) {
            // Compares element by element, so only an added, dropped or reordered folio counts as
            // a change.
            changed = !folios.equals(_displayableFolios);
            _displayableFolios = folios;
        }
        if (changed) {
            // Dispatched outside the lock, so listeners calling getDisplayableFolios do not run
            // while holding it.
            _changedSignal.dispatch(null);
        }
    }
}
