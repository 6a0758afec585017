/*
 * Tests the folio reader against the test server. setUp updates the library so its folios are
 * known, and openIssue1 downloads issue1 before opening the reader on it through an intent. The
 * tests read the activity's package-private _folioViewModel and _articleView, check the ordered
 * content-type layers of each tile's CrossfadeView, and turn articles with buttons or with swipes
 * sent to the article view's parent. A swipe can first be reported as consumed through the page's
 * JavaScript bridge. The Reading API test drives a ReadingApiMediator on a separate WebView and
 * decodes the URL it last loaded.
 */
package com.gardevo.pcnetandroid.folioview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.content.AssetView;
import com.gardevo.pcnetandroid.content.CrossfadeView;
import com.gardevo.pcnetandroid.content.HtmlAssetView;
import com.gardevo.pcnetandroid.content.LoadPriority.ContentType;
import com.gardevo.pcnetandroid.jsapi.ReadingApiMediator;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.FolioDownload;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;
import com.gardevo.pcnetandroid.webview.DpsAbstractWebView;
import com.gardevo.pcnetandroid.webview.DpsWebViewJavascriptInterface;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dagger.ObjectGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolioViewActivityTest {
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        // update returns the operation to wait for; once it is removed, getFolios holds the
        // server's folios.
        TestServer.awaitRemoved(_libraryModel.update());
    }

    @Test
    public void showsTheArticlesOfTheOpenedFolioOnceTheirTilesAreReady() throws Exception {
        FolioViewActivity activity = openIssue1();
        // The reader must show the very Folio instance the library model holds, not a copy.
        assertSame(_libraryModel.getFolios().get("issue1"), activity._folioViewModel.getCurrentFolio());
        assertEquals(3, activity._folioViewModel.getArticles().size());
        // Checked right after setup: the first article's tile already has its background and
        // foreground layers before it is shown.
        assertLayers((CrossfadeView) activity._articleView.getChildAt(0), ContentType.TILE_BACKGROUND, ContentType.TILE_FOREGROUND);
        // The article view becomes visible only once its tiles are ready; await runs the UI tasks
        // posted meanwhile.
        TestServer.await(() -> activity._articleView.getVisibility() == View.VISIBLE);

        // The buttons sit in the second child of the article view's parent; the clicks below show
        // that child 1 turns forward and child 0 turns back.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity._articleView.getParent()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        assertEquals("Feature", activity.getTitle());
        CrossfadeView pdfTile = (CrossfadeView) activity._articleView.getChildAt(0);
        // The second article's tile is a PDF tile, which adds a viewport layer after the two tile
        // layers.
        assertLayers(pdfTile, ContentType.TILE_BACKGROUND, ContentType.TILE_FOREGROUND, ContentType.TILE_VIEWPORT);
        TestServer.await(() -> activity._articleView.getVisibility() == View.VISIBLE);
        // page.pdf fills a blue rectangle over its middle.
        Bitmap page = ((BitmapDrawable) ((AssetView) pdfTile.getChildAt(1)).getDrawable()).getBitmap();
        // Layer 1 holds the rendered page, so its centre pixel must be the blue of the PDF's
        // middle rectangle.
        assertEquals(Color.BLUE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));

        // A PDF tile without a thumbnail shows without a background.
        activity._folioViewModel.getArticles().get(1).tiles.get(0).browseThumbnail = null;
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        assertLayers((CrossfadeView) activity._articleView.getChildAt(0), ContentType.TILE_FOREGROUND, ContentType.TILE_VIEWPORT);
    }

    @Test
    public void aSidewaysSwipeTurnsTheArticleWithinTheFolio() throws Exception {
        FolioViewActivity activity = openIssue1();
        // A negative dx (leftward swipe) turns forward, a positive one back; on the first article
        // a back swipe stays on Cover.
        swipe(activity, -100);
        assertEquals("Feature", activity.getTitle());
        swipe(activity, 100);
        assertEquals("Cover", activity.getTitle());
        swipe(activity, 100);
        assertEquals("Cover", activity.getTitle());
        // Index 2 is the last of the three articles, so a forward swipe there does not go past it.
        activity._folioViewModel.setCurrentArticleIndex(2);
        swipe(activity, -100);
        assertEquals("Web", activity.getTitle());
    }

    @Test
    public void aSwipeThePageConsumedStaysWithThePage() throws Exception {
        FolioViewActivity activity = openIssue1();
        activity._folioViewModel.setCurrentArticleIndex(2);
        // The third article is a web page, so its view is an HtmlAssetView.
        HtmlAssetView page = (HtmlAssetView) activity._articleView.getChildAt(0);
        // Reports the page as loaded, then runs what that posted, before the page's bridge is
        // used.
        page.onPageFinished();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's WebView lays itself out to nothing: give the page the top of the article.
        page.setRight(320);
        page.setBottom(100);
        // The page's bridge is the object registered on it under BRIDGE_NAME; the swipe reports
        // the touch through it.
        DpsWebViewJavascriptInterface bridge = (DpsWebViewJavascriptInterface) shadowOf(page).getJavascriptInterface(DpsAbstractWebView.BRIDGE_NAME);
        // The page reports it consumed the touch, so the swipe must not turn the article; the
        // next, unreported swipe turns back to Feature.
        swipe(activity, 100, bridge);
        assertEquals("Web", activity.getTitle());
        swipe(activity, 100);
        assertEquals("Feature", activity.getTitle());
    }

    @Test
    public void readingApiTellsTheFolioTheReaderOpens() throws Exception {
        // issue1 is opened first, so that opening issue2 later is a change the mediator must
        // report.
        open("issue1");
        WebView webView = new WebView(MainApplication.getAppContext());
        ReadingApiMediator mediator = new ReadingApiMediator(webView);
        // The events arrive as the page would send them; bridgeLocation names the JavaScript
        // object, here "bridge", that the replies are addressed to.
        mediator.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"bridge\"}}");
        mediator.out("{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"1.1\",\"id\":\"x\"}}");

        FolioViewActivity activity = open("issue2");
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:bridge.input(";
        // The URL is expected as javascript:bridge.input(<JSON array>,'_update').
        assertTrue(url, url.startsWith(prefix) && url.endsWith(",'_update')"));
        // Cutting off the prefix and the suffix leaves the JSON array of messages.
        JSONArray update = new JSONArray(url.substring(prefix.length(), url.length() - ",'_update')".length()));
        assertEquals("issue2", update.getJSONObject(0).getJSONObject("update").getJSONObject("currentFolio").getString("id"));
        // Not installed: the reader has no articles to show.
        assertTrue(activity._folioViewModel.getArticles().isEmpty());
    }

    private FolioViewActivity openIssue1() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // The download runs on the app's BackgroundExecutor and is awaited, so the reader opens an
        // installed folio that has articles.
        FolioDownload download = graph.get(OperationFactory.class).createDownload(_libraryModel.getFolios().get("issue1"));
        download.start(graph.get(BackgroundExecutor.class));
        TestServer.awaitRemoved(download);
        return open("issue1");
    }

    /**
     * A swipe over the top of the article by dx; the page (when given) reports that it consumed the touch.
     */
    private static void swipe(FolioViewActivity activity, int dx, DpsWebViewJavascriptInterface... page) {
        // All three events share one down time; the move and the up follow at +50 and +100 ms,
        // from x 150 to 150 + dx, with a 5 pixel drift in y.
        long time = SystemClock.uptimeMillis();
        View reader = (View) activity._articleView.getParent();
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 20, 0));
        for (DpsWebViewJavascriptInterface bridge : page) {
            // Sent after ACTION_DOWN but before the idle, so the report reaches the UI thread
            // before the move arrives.
            bridge.jsEvent("touchstart", 150, 20, 20, 20, true);
        }
        shadowOf(Looper.getMainLooper()).idle();
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 150 + dx, 25, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 150 + dx, 25, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FolioViewActivity open(String folioId) {
        // The folio is picked by its id in EXTRA_FOLIO_ID.
        Intent intent = new Intent(MainApplication.getAppContext(), FolioViewActivity.class).putExtra(FolioViewActivity.EXTRA_FOLIO_ID, folioId);
        return Robolectric.buildActivity(FolioViewActivity.class, intent).setup().get();
    }

    /**
     * Checks the number of layers, then each layer's content type in child order.
     */
    private static void assertLayers(CrossfadeView tileView, ContentType... layers) {
        assertEquals(layers.length, tileView.getChildCount());
        for (int i = 0; i < layers.length; i++) {
            assertEquals(layers[i], ((AssetView) tileView.getChildAt(i)).getContentType());
        }
    }
}
