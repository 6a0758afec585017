/*
 * Robolectric tests of the web article of issue1 inside FolioViewActivity. Setup updates the
 * library, downloads issue1 on a new thread, opens the reader on it and finds the HtmlAssetView in
 * its view tree with the depth-first find helper. The tests then check the page's clients and
 * injected scripts, how links and new-window requests are routed by scheme, touch handling through
 * the JavaScript bridge, tapped overlays and their analytics log lines, and the reading API
 * bridge. Connectivity is switched off through the ConnectivityManager shadow, and posted work is
 * run by idling the main looper.
 */
package com.gardevo.pcnetandroid.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.content.HtmlAssetView;
import com.gardevo.pcnetandroid.content.delegates.IContentLifecycle.ReadyState;
import com.gardevo.pcnetandroid.content.overlays.web.WebOverlayView;
import com.gardevo.pcnetandroid.folioview.FolioViewActivity;
import com.gardevo.pcnetandroid.jsapi.ReadingApiMediator;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.FolioDownload;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.web.DpsWebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web article of the stand-in server's issue1, shown in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {
    /**
     * The controller is kept so a test can pause the reader.
     */
    private ActivityController<FolioViewActivity> _reader;
    private HtmlAssetView _page;

    @Before
    public void openTheWebArticle() throws Exception {
        TestServer.start();
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        LibraryModel libraryModel = graph.get(LibraryModel.class);
        TestServer.awaitRemoved(libraryModel.update());
        FolioDownload download = graph.get(OperationFactory.class).createDownload(libraryModel.getFolios().get("issue1"));
        // The download runs on its own thread, and awaitRemoved blocks until it has finished.
        download.start(runnable -> new Thread(runnable).start());
        TestServer.awaitRemoved(download);
        Intent intent = new Intent(MainApplication.getAppContext(), FolioViewActivity.class).putExtra(FolioViewActivity.EXTRA_FOLIO_ID, "issue1");
        _reader = Robolectric.buildActivity(FolioViewActivity.class, intent).setup();
        assertTrue(new DpsWebViewClient().shouldOverrideUrlLoading(null, "navto://web"));
        // The page is the first HtmlAssetView found in the reader's view tree.
        _page = find(_reader.get().getWindow().getDecorView(), HtmlAssetView.class);
    }

    @Test
    public void htmlTilesAndOverlaysLoadWithTheReadersClientsAndFollowLinks() {
        ShadowWebView page = shadowOf(_page);
        assertTrue(page.getWebChromeClient() instanceof DpsWebChromeClient);
        assertTrue(_page.getSettings().getJavaScriptEnabled());
        // Overlays get the same DpsWebViewClient type as the page.
        assertTrue(shadowOf(find(_reader.get().getWindow().getDecorView(), WebOverlayView.class)).getWebViewClient() instanceof DpsWebViewClient);
        DpsWebViewClient client = (DpsWebViewClient) page.getWebViewClient();
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.endsWith("/issue1/web/index.html"));
        // ShadowWebView records loads without running them, so the client's page callbacks are
        // invoked by hand.
        client.onPageStarted(_page, url, null);
        // Page start injects a script replacing window.open; page finish injects handling of
        // _blank targets.
        assertTrue(page.getLastEvaluatedJavascript().contains("window.open = function"));
        client.onPageFinished(_page, url);
        assertTrue(page.getLastEvaluatedJavascript().contains("target === '_blank'"));
        // After page finish the page's lifecycle reports it ready to display.
        assertEquals(ReadyState.READY_TO_DISPLAY, _page.getLifecycleDelegate().getReadyState());
        _reader.pause();
        assertTrue(page.wasOnPauseCalled());

        // Online, an http link loads in the WebView; offline, the same link is intercepted.
        assertFalse(client.shouldOverrideUrlLoading(_page, "http://example.com/"));
        Context context = MainApplication.getAppContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(_page, "http://example.com/"));
        assertTrue(client.shouldOverrideUrlLoading(_page, "goto://issue1/feature"));
        assertEquals("Feature", _reader.get().getTitle());
    }

    @Test
    public void pagesOpenNewWindowsInTheReaderTheBrowserOrAnotherApp() {
        DpsWebViewJavascriptInterface bridge = (DpsWebViewJavascriptInterface) shadowOf(_page).getJavascriptInterface(DpsAbstractWebView.BRIDGE_NAME);
        // A touch move reported by the page's script, once the main looper runs the posted work,
        // makes the parent stop intercepting touch events.
        bridge.jsEvent("touchmove", 5, 5, 20, 20, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((ViewGroup) _page.getParent()).getDisallowInterceptTouchEvent());
        assertFalse(bridge.api15CanScroll(5, 5, 1, 0));

        Application application = MainApplication.getApplication();
        bridge.openInNewWindow("navto://cover");
        assertEquals("Cover", _reader.get().getTitle());
        bridge.openInNewWindow("goto://issue1/feature");
        assertEquals("Feature", _reader.get().getTitle());
        bridge.openInNewWindow("mailto:editor@example.com");
        assertNull(shadowOf(application).getNextStartedActivity());
        bridge.openInNewWindow("http://example.com/more");
        Intent browser = shadowOf(application).getNextStartedActivity();
        // The browser activity is built from the captured intent; its content's first child is its
        // WebView.
        View browserView = ((ViewGroup) Robolectric.buildActivity(InAppBrowserActivity.class, browser).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://example.com/more", shadowOf((android.webkit.WebView) browserView).getLastLoadedUrl());
        assertTrue(shadowOf((android.webkit.WebView) browserView).getWebViewClient() instanceof InAppBrowserClient);

        // The browser is in front now: goto opens the reader.
        bridge.openInNewWindow("goto://issue1");
        assertEquals("issue1", shadowOf(application).getNextStartedActivity().getStringExtra(FolioViewActivity.EXTRA_FOLIO_ID));
    }

    @Test
    public void aTapOnAHiddenOverlayInTheReaderLoadsAndTracksIt() {
        ViewGroup articleView = (ViewGroup) _page.getParent();
        // Children 1 and 2 of the article view hold the overlays; each gets a down and an up at
        // the same point, then a second of main looper time for delayed handling.
        for (int i = 1; i <= 2; i++) {
            long time = SystemClock.uptimeMillis();
            articleView.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            articleView.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The tapped first overlay is shown and loads overlay.html from the downloaded folio.
        WebOverlayView overlay = (WebOverlayView) ((ViewGroup) articleView.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(shadowOf(overlay).getLastLoadedUrl().endsWith("/issue1/web/overlay.html"));
        // The second overlay's uri is http: kept as it is, and its tap is tracked as a URL click.
        assertEquals("http://example.com/poll.html", shadowOf((WebOverlayView) ((ViewGroup) articleView.getChildAt(2)).getChildAt(0)).getLastLoadedUrl());
        // Each overlay logs a start line, and the http overlay's tap also logs a URL click, all
        // under the ANALYTICS tag in this order.
        assertEquals(Arrays.asList("OVERLAY_START overlayId=overlay1 overlayType=WEBVIEW autoStart=false",
                "OVERLAY_START overlayId=poll overlayType=WEBVIEW autoStart=false",
                "URL_CLICK url=http://example.com/poll.html destination=IN_WEB_VIEWER overlayId=poll overlayType=WEBVIEW"),
                ShadowLog.getLogsForTag("ANALYTICS").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void trustedHtmlPagesGetTheReadingApi() {
        // The reading bridge receives a BridgeInitialized event naming the page function "bridge",
        // then ReadingAPIReady.
        ReadingApiMediator mediator = (ReadingApiMediator) shadowOf(_page).getJavascriptInterface(HtmlAssetView.READING_BRIDGE_NAME);
        mediator.out("[{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"bridge\"}},"
                + "{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"1.1\",\"id\":\"page\"}}]");
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(_page).getLastLoadedUrl();
        // After the looper runs, the page is called through a javascript:bridge.input( URL
        // carrying the current folio.
        assertTrue(url, url.startsWith("javascript:bridge.input(") && url.contains("\"currentFolio\":{\"id\":\"issue1\""));
    }

    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * children in order, else null; views that are not ViewGroups end the loop at once.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
