/*
 * Checks that the library screen, started against the test server, lists the server's folio titles
 * first in its cover grid once its startup operation has been removed.
 */
package com.gardevo.pcnetandroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.pcnetandroid.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    @Test
    public void opensWithTheServersFoliosInItsCoverGrid() throws Exception {
        // Endpoints must point at the test server before the activity is built, so that its first
        // library load reaches that server.
        TestServer.start();
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        LibraryModel libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        // Waits for the operation the activity started and runs what it posted to the UI thread,
        // so the grid is filled before it is read; a null operation returns at once.
        TestServer.awaitRemoved(libraryModel.getCurrentStateChangingOperation());

        ListView coverGrid = (ListView) activity.findViewById(R.id.cover_grid);
        // The grid is laid out at a phone-sized 1080 by 1920 so that it creates row views to walk.
        coverGrid.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        collectTexts(coverGrid, texts);
        // Only the first three texts are compared; any texts after them are not checked.
        assertEquals(Arrays.asList("Spring Issue", "Summer Issue", "Autumn Issue"), texts.subList(0, 3));
    }

    /**
     * Walks depth first in child order, adding the text of each visible TextView; a hidden
     * TextView adds nothing, but every ViewGroup is entered whatever its visibility.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
