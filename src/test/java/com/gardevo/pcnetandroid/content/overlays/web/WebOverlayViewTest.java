package com.gardevo.pcnetandroid.content.overlays.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.pcnetandroid.foliomodel.WebviewOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayViewTest {
    @Test
    public void aTapOnAHiddenOverlayLoadsAndTracksIt() {
        WebviewOverlay overlay = new WebviewOverlay();
        overlay.id = "poll";
        overlay.uri = Uri.parse("http://example.com/poll.html");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebOverlayView view = new WebOverlayView(activity, overlay);
        assertEquals(View.INVISIBLE, view.getVisibility());

        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("http://example.com/poll.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(Arrays.asList(
                "OVERLAY_START overlayId=poll overlayType=WEBVIEW autoStart=false",
                "URL_CLICK url=http://example.com/poll.html destination=IN_WEB_VIEWER overlayId=poll overlayType=WEBVIEW"),
                view._trackerService.getTrackedEvents());
    }
}
