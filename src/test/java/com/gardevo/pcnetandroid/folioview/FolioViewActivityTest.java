package com.gardevo.pcnetandroid.folioview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.content.AssetView;
import com.gardevo.pcnetandroid.content.CrossfadeView;
import com.gardevo.pcnetandroid.content.LoadPriority.ContentType;
import com.gardevo.pcnetandroid.jsapi.ReadingApiMediator;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.FolioDownload;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.model.Folio;
import com.gardevo.pcnetandroid.utils.concurrent.BackgroundExecutor;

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
        TestServer.awaitRemoved(_libraryModel.update());
    }

    @Test
    public void showsTheArticlesOfTheOpenedFolioOnceTheirTilesAreReady() throws Exception {
        Folio folio = _libraryModel.getFolios().get("issue1");
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        FolioDownload download = graph.get(OperationFactory.class).createDownload(folio);
        download.start(graph.get(BackgroundExecutor.class));
        TestServer.awaitRemoved(download);

        FolioViewActivity activity = open("issue1");
        assertSame(folio, activity._folioViewModel.getCurrentFolio());
        assertEquals(3, activity._folioViewModel.getArticles().size());
        assertLayers((CrossfadeView) activity._articleView.getChildAt(0), ContentType.TILE_BACKGROUND, ContentType.TILE_FOREGROUND);
        for (int i = 0; i < 500 && activity._articleView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity._articleView.getVisibility());

        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity._articleView.getParent()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        assertEquals("Feature", activity.getTitle());
        CrossfadeView pdfTile = (CrossfadeView) activity._articleView.getChildAt(0);
        assertLayers(pdfTile, ContentType.TILE_BACKGROUND, ContentType.TILE_FOREGROUND, ContentType.TILE_VIEWPORT);
        TestServer.await(() -> activity._articleView.getVisibility() == View.VISIBLE);
        // page.pdf fills a blue rectangle over its middle.
        Bitmap page = ((BitmapDrawable) ((AssetView) pdfTile.getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, page.getPixel(page.getWidth() / 2, page.getHeight() / 2));
    }

    @Test
    public void readingApiTellsTheFolioTheReaderOpens() throws Exception {
        open("issue1");
        WebView webView = new WebView(MainApplication.getAppContext());
        ReadingApiMediator mediator = new ReadingApiMediator(webView);
        mediator.out("{\"event\":{\"type\":\"BridgeInitialized\",\"bridgeLocation\":\"bridge\"}}");
        mediator.out("{\"event\":{\"type\":\"ReadingAPIReady\",\"version\":\"1.1\",\"id\":\"x\"}}");

        FolioViewActivity activity = open("issue2");
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:bridge.input(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(",'_update')"));
        JSONArray update = new JSONArray(url.substring(prefix.length(), url.length() - ",'_update')".length()));
        assertEquals("issue2", update.getJSONObject(0).getJSONObject("update").getJSONObject("currentFolio").getString("id"));
        // Not installed: the reader has no articles to show.
        assertTrue(activity._folioViewModel.getArticles().isEmpty());
    }

    private static FolioViewActivity open(String folioId) {
        Intent intent = new Intent(MainApplication.getAppContext(), FolioViewActivity.class).putExtra(FolioViewActivity.EXTRA_FOLIO_ID, folioId);
        return Robolectric.buildActivity(FolioViewActivity.class, intent).setup().get();
    }

    private static void assertLayers(CrossfadeView tileView, ContentType... layers) {
        assertEquals(layers.length, tileView.getChildCount());
        for (int i = 0; i < layers.length; i++) {
            assertEquals(layers[i], ((AssetView) tileView.getChildAt(i)).getContentType());
        }
    }
}
