/*
 * Drives the library activity through creation under Robolectric and waits for the library model's
 * state-changing operation. It lays the window out at 1080 by 1920, then renders the options menu
 * and the visible cover grid as indented text printed to standard output.
 */
package com.gardevo.pcnetandroid;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.pcnetandroid.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, against the stand-in server of stubs/, and
 * prints what the library screen holds. Not part of the test run; the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestServer.start();
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Blocks until TestServer reports the library model's current state-changing operation as
        // removed, before the screen is measured.
        TestServer.awaitRemoved(MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class).getCurrentStateChangingOperation());
        View screen = activity.getWindow().getDecorView();
        // Robolectric does not lay out the window by itself; an exact 1080x1920 measure and layout
        // give the views real sizes before they are described.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // The sleep and the always-true await leave time for work started by the layout before the
        // screen is read.
        Thread.sleep(1000);
        TestServer.await(() -> true);

        StringBuilder output = new StringBuilder("\n" + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")\n");
        Menu menu = new RoboMenu(activity);
        // The menu is built by the activity's own callbacks on a RoboMenu, create then prepare, so
        // the hidden flags reflect what prepare changed.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            output.append("  menu: ").append(menu.getItem(i).getTitle()).append(menu.getItem(i).isVisible() ? "" : " (hidden)").append('\n');
        }
        describe(activity.findViewById(R.id.cover_grid), "  ", output);
        System.out.println(output);
    }

    private static void describe(View view, String indent, StringBuilder output) {
        // A view that is not visible is left out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        output.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            output.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView) {
            // The cast requires any drawable in an image view to be a BitmapDrawable; an empty
            // image view prints "(no image)".
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            output.append(image == null ? " (no image)" : " " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + " image");
        } else if (view instanceof android.webkit.WebView) {
            // Robolectric's shadow records the last URL loaded into the web view.
            output.append(' ').append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        output.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are described depth first, each level indented by two more spaces.
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", output);
            }
        }
    }
}
