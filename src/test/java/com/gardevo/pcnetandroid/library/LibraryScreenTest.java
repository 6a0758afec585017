/*
 * Robolectric tests that open LibraryActivity against the TestServer started in setUp, lay out its
 * cover grid, and check what the grid and its banner show. Each test goes through open(), which
 * builds the activity, waits for the model's current state-changing operation to be removed, and
 * lays the grid out at a fixed size so rows and columns exist before any assertion. Library
 * changes are driven through the LibraryModel taken from the application graph, and each returned
 * operation is awaited before the views are read. One test rewrites the folios.txt list in the
 * TestServer data folder and restores it afterwards.
 */
package com.gardevo.pcnetandroid.library;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.pcnetandroid.LibraryActivity;
import com.gardevo.pcnetandroid.MainApplication;
import com.gardevo.pcnetandroid.R;
import com.gardevo.pcnetandroid.TestServer;
import com.gardevo.pcnetandroid.configuration.SettingsService;
import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Folio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {
    /**
     * Folder returned by TestServer.start(); the view-model test reads folios.txt from it to build
     * a changed list.
     */
    private File _data;
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        _data = TestServer.start();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    }

    private CoverGridView open() throws Exception {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Waits for whatever operation the activity's setup left running, so the grid is read only
        // after the library has settled.
        TestServer.awaitRemoved(_libraryModel.getCurrentStateChangingOperation());
        CoverGridView coverGrid = (CoverGridView) activity.findViewById(R.id.cover_grid);
        // A known width of 600 px makes the column count deterministic for the first test's
        // width-and-orientation checks.
        layOut(coverGrid, 600);
        return coverGrid;
    }

    private static void layOut(CoverGridView coverGrid, int width) {
        // EXACTLY specs force the grid to width by 1600 px whatever its layout params ask for, and
        // layout then places it at the origin.
        coverGrid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        coverGrid.layout(0, 0, width, 1600);
    }

    private static CoverAdapter adapter(CoverGridView coverGrid) {
        // The grid's adapter is a HeaderViewListAdapter wrapper, so it is unwrapped to reach the
        // CoverAdapter, whose count is rows of covers rather than folios.
        return (CoverAdapter) ((HeaderViewListAdapter) coverGrid.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theGridShowsTheFoliosInRowsByWidthAndOrientationWithTheirPreviews() throws Exception {
        final CoverGridView coverGrid = open();
        // All three listed folios fit in a single row at 600 px in portrait.
        assertEquals(1, adapter(coverGrid).getCount());
        final CoverGroup row = (CoverGroup) adapter(coverGrid).getView(0, null, coverGrid);
        assertEquals(3, row.getNumColumns());
        // Previews load asynchronously, so this polls until the third cover's image view has a
        // drawable.
        TestServer.await(() -> ((ImageView) row.getCoverView(2).getChildAt(0)).getDrawable() != null);

        // Only the orientation qualifier changes and the width stays 600, so the step from 3 to 4
        // columns comes from orientation alone.
        RuntimeEnvironment.setQualifiers("+land");
        layOut(coverGrid, 600);
        assertEquals(4, ((CoverGroup) adapter(coverGrid).getView(0, null, coverGrid)).getNumColumns());
    }

    @Test
    public void libraryChangesReachTheGridThroughTheViewModel() throws Exception {
        CoverGridView coverGrid = open();
        // The title view of issue1 is taken before the update; skipping the header views reaches
        // the first cover row, and child 1 of a cover view holds its title. Checking this same
        // view later shows the change reached an existing view.
        TextView issue1Title = (TextView) ((CoverGroup) coverGrid.getChildAt(coverGrid.getHeaderViewsCount())).getCoverView(0).getChildAt(1);
        // writeFolioList returns the previous list, kept to restore it; the new list renames one
        // title and appends issue4.
        String original = TestServer.writeFolioList(new String(Files.readAllBytes(new File(_data, "folios.txt").toPath()))
                .replace("Spring Issue", "Spring Special") + "issue4|com.pcnet.issue4|true|Winter Issue|1\n");
        try {
            TestServer.awaitRemoved(_libraryModel.update());
        } finally {
            // Restoring in finally leaves the server's list unchanged even if the update fails.
            TestServer.writeFolioList(original);
        }
        assertEquals(Arrays.asList("issue1", "issue2", "issue3", "issue4"), folioIds(adapter(coverGrid)));
        assertEquals("Spring Special", issue1Title.getText().toString());
    }

    /**
     * Flattens each row's folio list into ids in row order, so the ids read the same however many
     * columns there are.
     */
    private static List<String> folioIds(CoverAdapter adapter) {
        List<String> ids = new ArrayList<String>();
        for (int row = 0; row < adapter.getCount(); row++) {
            for (Object folio : (List<?>) adapter.getItem(row)) {
                ids.add(((Folio) folio).getId());
            }
        }
        return ids;
    }

    @Test
    public void theBannerShowsWhileSignedOutAndHidesAfterSignInWhenSetToAutoHide() throws Exception {
        // Runs the same sign-in and sign-out sequence for both setting values; open() runs after
        // the setting is written, so each new activity sees it.
        for (String autoHide : new String[] {"true", "false"}) {
            MainApplication.getApplication().getApplicationGraph().get(SettingsService.class).setString("AutoHideEntitlementBanner", autoHide);
            CoverGridView coverGrid = open();
            View banner = coverGrid.findViewById(R.id.banner);
            assertEquals(View.VISIBLE, banner.getVisibility());
            TestServer.awaitRemoved(_libraryModel.signIn("reader@example.com", "secret"));
            // The banner goes away after sign-in only when auto-hide is "true".
            assertEquals(autoHide.equals("true") ? View.GONE : View.VISIBLE, banner.getVisibility());
            TestServer.awaitRemoved(_libraryModel.signOut());
            // After sign-out the banner is visible again in both cases.
            assertEquals(View.VISIBLE, banner.getVisibility());
        }
    }
}
