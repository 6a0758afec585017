/*
 * Routes links found in folio content. navto links select an article of the current folio, named
 * by the host, and pass the fragment as its named anchor. goto links select an installed folio by
 * host, optionally an article by the first path segment, and bring up the reader. http and file
 * uris open in InAppBrowserActivity. Every move goes through FolioViewModel. Activities are
 * started from the injected Context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.gardevo.pcnetandroid.folioview.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.analytics.TrackerService;
import com.gardevo.pcnetandroid.analytics.UrlDestination;
import com.gardevo.pcnetandroid.debug.log.DpsLog;
import com.gardevo.pcnetandroid.debug.log.DpsLogCategory;
import com.gardevo.pcnetandroid.folioview.FolioViewActivity;
import com.gardevo.pcnetandroid.folioview.model.FolioViewModel;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Article;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.utils.UriUtils;
import com.gardevo.pcnetandroid.webview.InAppBrowserActivity;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the links of folio content: navto://article[#anchor] within the current folio,
 * goto://folio[/article[#anchor]] to an installed folio of the library, and web or file pages in
 * the in-app browser.
 */
@Singleton
public class NavigationController {
    private final Context _context;
    private final FolioViewModel _folioViewModel;
    private final LibraryModel _libraryModel;
    private final TrackerService _trackerService;

    @Inject
    public NavigationController(Context context, FolioViewModel folioViewModel, LibraryModel libraryModel, TrackerService trackerService) {
        _context = context;
        _folioViewModel = folioViewModel;
        _libraryModel = libraryModel;
        _trackerService = trackerService;
    }

    public void handleNavToUri(Uri uri) {
        moveToArticle(uri.getHost(), uri.getFragment());
    }

    /**
     * Opens the folio in the reader, unless the reader is in front: it follows the model itself.
     */
    public void handleGoToUri(Uri uri) {
        Folio folio = _libraryModel.getFolios().get(uri.getHost());
        // An unknown or uninstalled folio is logged and ignored, and the current folio stays as it
        // is.
        if (folio == null || !folio.isInstalled()) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No installed folio for %s", uri);
            return;
        }
        // Set before moving to the article, because setCurrentFolio replaces the article list and
        // resets the index to 0.
        _folioViewModel.setCurrentFolio(folio);
        List<String> path = uri.getPathSegments();
        if (!path.isEmpty()) {
            moveToArticle(path.get(0), uri.getFragment());
        }
        // When the reader is already in front, its signal handler redraws, so no second reader is
        // started.
        if (!(MainApplication.getCurrentActivity() instanceof FolioViewActivity)) {
            _context.startActivity(new Intent(_context, FolioViewActivity.class)
                    .putExtra(FolioViewActivity.EXTRA_FOLIO_ID, folio.getId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Opens a web or file page in the in-app browser, tracking the click when asked.
     */
    public void handleUri(Uri uri, boolean trackClick) {
        // A uri that is neither http nor file by UriUtils' checks, including navto and goto links,
        // is logged and dropped.
        if (!UriUtils.isHttpUri(uri) && !UriUtils.isFileUri(uri)) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "Cannot open %s", uri);
            return;
        }
        _context.startActivity(new Intent(_context, InAppBrowserActivity.class)
                .setData(uri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (trackClick) {
            // The click is tracked only after the browser has been asked to start.
            _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_APP_BROWSER, null, null);
        }
    }

    private void moveToArticle(String articleId, String namedAnchor) {
        List<Article> articles = _folioViewModel.getArticles();
        for (int i = 0; i < articles.size(); i++) {
            // The first article with a matching id wins.
            if (articles.get(i).id.equals(articleId)) {
                // The anchor is set even when the article is already current, in which case
                // setCurrentArticleIndex dispatches nothing.
                articles.get(i).setNamedAnchor(namedAnchor);
                _folioViewModel.setCurrentArticleIndex(i);
                return;
            }
        }
        // An id that is not found leaves the current article unchanged.
        DpsLog.w(DpsLogCategory.FOLIO_VIEW, "No article %s in the current folio", articleId);
    }
}
