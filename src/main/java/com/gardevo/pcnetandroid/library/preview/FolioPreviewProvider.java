/*
 * Each loadPreview call wraps the work in a PreviewLoad and hands it to a single worker thread.
 * The worker's priority queue orders waiting loads by their PreviewLoadPriority. On the worker, a
 * load first checks the shared cache and otherwise fetches the image over HTTP from the library
 * endpoint. It then posts the result to the UI thread. The cache is read from both the worker and
 * callers of getCachedPreview; Android's LruCache is synchronized, which allows this.
 */
package com.gardevo.pcnetandroid.library.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.signal.Signal;
import com.gardevo.pcnetandroid.utils.HttpUtils;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.gardevo.pcnetandroid.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads folio previews from the library server, one at a time in priority order, and keeps the
 * latest ones in memory.
 */
@Singleton
public class FolioPreviewProvider {
    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final ThreadUtils _threadUtils;
    /**
     * There is no sizeOf override, so each bitmap counts as one, and the cache holds at most 64
     * previews.
     */
    private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(64);
    /**
     * One core thread and one maximum thread with an unbounded queue, so the pool never grows past
     * one thread. While the worker is idle, a newly submitted load starts at once without passing
     * through the queue. Only loads that arrive while it is busy are ordered by priority.
     */
    private final ThreadPoolExecutor _executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());

    @Inject
    public FolioPreviewProvider(SettingsService settingsService, HttpUtils httpUtils, ThreadUtils threadUtils) {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _threadUtils = threadUtils;
    }

    public Bitmap getCachedPreview(Folio folio) {
        return _cache.get(folio.getId());
    }

    /**
     * The handler, when given, gets the preview on the UI thread, or null when it cannot be had.
     */
    public void loadPreview(final Folio folio, PreviewLoadPriority priority, final Signal.Handler<Bitmap> handler) {
        // The queue sorts by compareTo, so the task must be a PreviewLoad. A plain Runnable would
        // fail the cast inside PriorityBlockingQueue.
        _executor.execute(new PreviewLoad(priority) {
            @Override
            public void run() {
                // The cache is checked again on the worker because an earlier queued load for the
                // same folio may have filled it while this one waited.
                Bitmap cached = getCachedPreview(folio);
                // The handler gets null when the fetch fails. No retry is made, and nothing is
                // cached.
                final Bitmap preview = cached != null ? cached : fetchPreview(folio);
                if (handler != null) {
                    // Only the dispatch moves to the UI thread, so the decoding stays on the
                    // worker.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onDispatch(preview);
                        }
                    });
                }
            }
        });
    }

    private Bitmap fetchPreview(Folio folio) {
        // For folio id "abc", the path appended to the "Endpoints/Library" setting is
        // "/folios/abc/preview".
        String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/Library"), "/folios/" + folio.getId() + "/preview");
        HttpURLConnection connection = null;
        try {
            connection = _httpUtils.createConnection(url, null, null, null, null, "GET", 0L);
            // A failed response code is turned into an IOException so that it takes the same path
            // as network errors: a warning is logged and null is returned.
            if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                throw new IOException("Response code " + connection.getResponseCode());
            }
            try (InputStream stream = connection.getInputStream()) {
                Bitmap preview = BitmapFactory.decodeStream(stream);
                // decodeStream returns null for data it cannot decode. Such a result is not
                // cached, so a later request tries again.
                if (preview != null) {
                    _cache.put(folio.getId(), preview);
                }
                return preview;
            }
        } catch (IOException e) {
            DpsLog.w(DpsLogCategory.LIBRARY, e, "No preview for folio %s", folio.getId());
            return null;
        } finally {
            // The connection is released on every path, including a successful decode.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * PriorityBlockingQueue takes the smallest element first, so the ordering of
     * PreviewLoadPriority decides which load runs first. IN_VIEW sorts before PREFETCH. Within one
     * reason, the later sequence sorts first; for example, IN_VIEW with sequence 7 runs before
     * IN_VIEW with sequence 5.
     */
    private abstract static class PreviewLoad implements Runnable, Comparable<PreviewLoad> {
        private final PreviewLoadPriority _priority;

        PreviewLoad(PreviewLoadPriority priority) {
            _priority = priority;
        }

        @Override
        public int compareTo(PreviewLoad other) {
            return _priority.compareTo(other._priority);
        }
    }
}
