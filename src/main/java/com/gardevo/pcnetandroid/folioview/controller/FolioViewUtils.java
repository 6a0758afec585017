package com.gardevo.pcnetandroid.folioview.controller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reader helpers for content views; the reader needs none yet.
 */
@Singleton
public class FolioViewUtils {
    @Inject
    public FolioViewUtils() {
    }
}
