package com.gardevo.pcnetandroid.content;

import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle;

/**
 * A view of a piece of folio content that tells how ready it is to be shown.
 */
public interface IContent {
    IContentLifecycle getLifecycleDelegate();
}
