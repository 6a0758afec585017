/*
 * Tests what a tap on a library cover does for free, entitled and paid folios, and that signing
 * out cancels a download. tapCover finds the folio's row and column in the cover adapter, clicks
 * that cover, and waits for the folio's own operation. The tests then check installation, the
 * reader intent and its first article, the failure toast, and cancellation of a download whose
 * task is held unrun.
 */
package com.gardevo.pcnetandroid.library;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.gardevo.pcnetandroid.LibraryActivity;
import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.folioview.FolioViewActivity;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.library.operation.BaseFolioDownload;
import com.gardevo.pcnetandroid.library.operation.OperationFactory;
import com.gardevo.pcnetandroid.model.Folio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolioDownloadTest {
    private LibraryActivity _activity;
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        _activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        // Waits for the startup operation so that the folios are known before any cover is tapped.
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
    }

    private Folio tapCover(String folioId) throws Exception {
        ListView coverGrid = (ListView) _activity.findViewById(R.id.cover_grid);
        // The grid's adapter wraps the CoverAdapter because of the header; the inner adapter's
        // rows are read directly, with no header offset.
        CoverAdapter adapter = (CoverAdapter) ((HeaderViewListAdapter) coverGrid.getAdapter()).getWrappedAdapter();
        Folio folio = _libraryModel.getFolios().get(folioId);
        for (int row = 0; row < adapter.getCount(); row++) {
            // Each row item is a list of folios, one per column; indexOf gives -1 when the folio
            // is not in that row.
            int column = ((List<?>) adapter.getItem(row)).indexOf(folio);
            // A fresh row view is built with getView, and the cover at that column is clicked.
            if (column >= 0) {
                ((CoverGroup) adapter.getView(row, null, coverGrid)).getCoverView(column).performClick();
            }
        }
        // Waits on the folio's own operation, so a tap that starts nothing (null) returns at once.
        TestServer.awaitRemoved(folio.getCurrentStateChangingOperation());
        return folio;
    }

    @Test
    public void aTapOnAFreeOrEntitledFolioInstallsItAndOpensTheReader() throws Exception {
        // issue1 is free; issue3 is tapped only after signing in as a subscriber.
        for (String folioId : new String[] {"issue1", "issue3"}) {
            if (folioId.equals("issue3")) {
                TestServer.awaitRemoved(_libraryModel.signIn("subscriber@example.com", "secret2"));
            }
            assertTrue(tapCover(folioId).isInstalled());
            // The reader starts after installation; peek leaves the intent in place for
            // getNextStartedActivity.
            TestServer.await(() -> shadowOf(_activity).peekNextStartedActivity() != null);
            Intent reader = shadowOf(_activity).getNextStartedActivity();
            assertEquals(FolioViewActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(folioId, reader.getStringExtra(FolioViewActivity.EXTRA_FOLIO_ID));
            // The reader built from that intent must open on the first article, Cover.
            assertEquals("Cover", Robolectric.buildActivity(FolioViewActivity.class, reader).setup().get().getTitle());
        }
    }

    @Test
    public void aPaidFolioIsRefusedWithoutEntitlementAndTheUserIsTold() throws Exception {
        // Without a sign-in, issue2 is paid, so the tap must not install it, must show
        // download_failed, and must start no reader.
        assertFalse(tapCover("issue2").isInstalled());
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(_activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(_activity).getNextStartedActivity());
    }

    @Test
    public void signingOutCancelsTheDownloadOfAnEntitledFolio() throws Exception {
        // Signing in as reader entitles this user to issue2, so the download can start.
        TestServer.awaitRemoved(_libraryModel.signIn("reader@example.com", "secret"));
        Folio issue2 = _libraryModel.getFolios().get("issue2");
        final List<Runnable> held = new ArrayList<Runnable>();
        BaseFolioDownload download = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).createDownload(issue2);
        // held::add serves as the executor, so the download's task is queued but not run; signing
        // out while it waits must cancel it, and running the task afterwards must not install the
        // folio.
        download.start(held::add);
        TestServer.awaitRemoved(_libraryModel.signOut());
        assertTrue(download.isCancelled());
        held.get(0).run();
        assertFalse(issue2.isInstalled());
    }
}
