package com.gardevo.pcnetandroid.library.operation;

import android.content.Context;

import com.gardevo.pcnetandroid.model.Folio;

import java.io.File;

/**
 * A state-changing operation of one folio, which owns it, that installs the folio's content.
 */
public abstract class BaseFolioDownload extends Operation<Void> {
    protected Folio _folio;

    protected BaseFolioDownload() {
        super(true);
    }

    void setFolio(Folio folio) {
        _folio = folio;
        setOwner(folio);
    }

    public Folio getFolio() {
        return _folio;
    }

    /**
     * Where a folio's content is installed.
     */
    public static File getInstallDirectory(Context context, Folio folio) {
        return new File(new File(context.getFilesDir(), "folios"), folio.getId());
    }
}
