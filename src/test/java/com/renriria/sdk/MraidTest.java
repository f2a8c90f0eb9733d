package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MraidTest extends AdZoneTestCase {

    @Test
    public void finishedPageHearsFromTheBridge() {
        start(configurations());
        WebView interstitial = AdZone.Interstitial(activity, "zone-a", listener).getWebView();
        WebView inline = new WebView(activity);
        // Pixels equal dp at the density this test runs with, as the expected 320,50 scripts show,
        // so 320x50 fits an expandable type.
        activity.setContentView(inline, new FrameLayout.LayoutParams(320, 50));
        AdZone.Expandable(inline, "zone-b", listener);
        // Robolectric's WebView never lays itself out: give it the frame a device would
        inline.setRight(320);
        inline.setBottom(50);

        // The interstitial's bridge sends 'interstitial' first, and the inline list below follows
        // onAdPageLoaded's order, with updateLayout sending the screen size, max size, current
        // position and a size change.
        finishPage(interstitial);
        finishPage(inline);

        assertEquals("mraidbridge.setPlacementType('interstitial');", recorded(interstitial).scripts.get(0));
        assertEquals(List.of(
                "mraidbridge.setPlacementType('inline');",
                "mraidbridge.setState('default');",
                "mraidbridge.setScreenSize(320,50);",
                "mraidbridge.setMaxSize(320,50);",
                "mraidbridge.setCurrentPosition(0,0,320,50);",
                "mraidbridge.notifySizeChangeEvent(320,50);",
                "mraidbridge.setDefaultPosition(0,0,320,50);",
                "mraidbridge.setIsViewable(true);",
                "mraidbridge.notifyReadyEvent();"), recorded(inline).scripts);
    }

    @Test
    public void closeClearsTheAdAndPausesTimersOnlyWhenConfigured() {
        // Each pass restarts the SDK with the pause setting and makes a new rewarded request.
        for (boolean pause : new boolean[] {true, false}) {
            Map<String, Object> configurations = configurations();
            configurations.put(AdZoneConfigurations.SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE, pause);
            start(configurations);
            AdRequest request = AdZone.Rewarded(activity, "zone-a", listener);
            WebView webView = request.getWebView();
            assertNotNull(webView.getParent());

            finishPage(webView);
            // The URL is routed to MraidMessageHandler's close action.
            assertTrue(send(webView, "mraid://close"));

            assertNull(webView.getParent());
            // Timers are paused only when the configuration says so, and the shadow flag is per
            // WebView.
            assertEquals(pause, recorded(webView).timersPaused);
            // The clear page URL in these resources is about:blank.
            assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
            assertNull(AdZone.findRequest(request.getIdentifier()));
            // The completion script comes after the clear load, so it is the last one evaluated.
            assertEquals("mraidbridge.nativeCallComplete(\"close\");", shadowOf(webView).getLastEvaluatedJavascript());
        }
        // A fresh WebView whose shadow never saw pauseTimers, and whose unknown mraid host only
        // logs a warning.
        WebView webView = AdZone.Interstitial(activity, "zone-a", listener).getWebView();
        send(webView, "mraid://expand");
        assertTrue(logs.contains("[WARNING - MRAID] Unknown Message: mraid://expand"));
        assertFalse(recorded(webView).timersPaused);
    }
}
