/*
 * Builds a new folio through apply, which skips the key check and sends no change signal.
 */
package com.gardevo.pcnetandroid.model;

import com.gardevo.pcnetandroid.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioFactory {
    @Inject
    public FolioFactory() {
    }

    public Folio createFolio(FolioDescriptor descriptor) {
        Folio folio = new Folio(descriptor.id);
        folio.apply(descriptor);
        return folio;
    }
}
