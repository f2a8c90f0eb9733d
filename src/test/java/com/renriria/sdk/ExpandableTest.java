/*
 * Tests of the expandable request. It loads in the app's own WebView with a size parameter, and it
 * fails through the listener when the WebView is missing or its size fits no type. The tests also
 * check AdZoneExpandableType's size and index lookups at their edges.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;

public class ExpandableTest extends AdZoneTestCase {

    /** A WebView of the given size in dp, in the activity's layout. */
    WebView webViewInLayout(int width, int height) {
        // Multiplies dp by the density and rounds, the inverse of toDp, so 320x50 dp comes back as
        // 320x50 at any density.
        float density = activity.getResources().getDisplayMetrics().density;
        WebView webView = new WebView(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(webView, new FrameLayout.LayoutParams(Math.round(width * density), Math.round(height * density)));
        // Sets the layout params that the constructor reads, so no layout pass is needed.
        activity.setContentView(layout);
        return webView;
    }

    @Test
    public void expandableAdLoadsInTheAppsWebView() {
        start(configurations());
        WebView webView = webViewInLayout(320, 50);

        AdRequest request = AdZone.Expandable(webView, "zone-b", listener);

        assertSame(webView, request.getWebView());
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("zone-b", loaded.getQueryParameter("zoneId"));
        assertEquals("EXPANDABLE", loaded.getQueryParameter("adType"));
        // The size parameter is the type's string form, which is expected to be 320x50 for this
        // WebView.
        assertEquals("320x50", loaded.getQueryParameter("size"));
        // A no-bid message fails an expandable request the same way it fails a full screen one.
        assertTrue(send(webView, "fm://nobid"));
        assertSame(request, listener.failedRequest);
        assertEquals(AdZoneError.E_30401, listener.error);
    }

    @Test
    public void expandableFailsForAnUnfitOrMissingWebView() {
        start(configurations());

        // A 100x100 dp view fits no type, so the constructor throws, and the test expects a null
        // request with E_30401.
        assertNull(AdZone.Expandable(webViewInLayout(100, 100), "zone-b", listener));
        assertEquals(AdZoneError.E_30401, listener.error);
        // A null WebView is reported as E_30400, and failures that come before a request exists
        // carry a null request.
        assertNull(AdZone.Expandable(null, "zone-b", listener));
        assertEquals(AdZoneError.E_30400, listener.error);
        assertNull(listener.failedRequest);
    }

    @Test
    public void expandableTypesFromSizeAndIndex() {
        // The cases sit on both sides of limits: 320x40 and 160x601 match nothing, while 320x50,
        // 300x100, 728x90 and 160x600 each give a type.
        assertEquals(AdZoneExpandableType.BANNER, AdZoneExpandableType.expandableFromSize(320, 50));
        assertNull(AdZoneExpandableType.expandableFromSize(320, 40));
        assertEquals(AdZoneExpandableType.MRECT, AdZoneExpandableType.expandableFromSize(300, 100));
        assertEquals(AdZoneExpandableType.LEADERBOARD, AdZoneExpandableType.expandableFromSize(728, 90));
        assertEquals(AdZoneExpandableType.SKYSCRAPER, AdZoneExpandableType.expandableFromSize(160, 600));
        assertNull(AdZoneExpandableType.expandableFromSize(160, 601));

        // Index 3 gives SKYSCRAPER, and 4 is out of range, so it gives null.
        assertEquals(AdZoneExpandableType.SKYSCRAPER, AdZoneExpandableType.expandableTypeFromInt(3));
        assertNull(AdZoneExpandableType.expandableTypeFromInt(4));
    }
}
