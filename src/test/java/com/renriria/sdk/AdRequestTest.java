package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AdRequestTest extends AdZoneTestCase {

    @Test
    public void rewardedAdLoadsShowsAndRewards() {
        // Starts with DEBUG logging and the console callback that fills logs.
        start(configurations());

        AdRequest request = AdZone.Rewarded(activity, "zone-a", listener);

        WebView webView = request.getWebView();
        // A parent shows that InterstitialAdRequest put the WebView over the activity's content.
        assertNotNull(webView.getParent());
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Dropping the query leaves the scheme, authority and path, so they are compared apart
        // from the parameters checked next.
        assertEquals("https://ads.example/adzone/ad.html", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("zone-a", loaded.getQueryParameter("zoneId"));
        assertEquals("REWARDED", loaded.getQueryParameter("adType"));
        assertEquals(AdZoneConfigurations.DEFAULT_SERVER_URL, loaded.getQueryParameter("server"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(AdZone.getUserAgent(), webView.getSettings().getUserAgentString());

        // The last loaded URL is the ad page, not the clear page, so the bridge setup runs.
        finishPage(webView);
        assertTrue(recorded(webView).scripts.get(0).contains("fm://shouldRewardUser"));
        // The fm scheme is routed, so send returns true instead of the URL loading.
        assertTrue(send(webView, "fm://shouldRewardUser"));
        assertSame(request, listener.rewarded);
    }

    @Test
    public void interstitialAdLoadsAndShowsWithoutReward() {
        start(configurations());

        AdRequest request = AdZone.Interstitial(activity, "zone-a", listener);

        WebView webView = request.getWebView();
        assertNotNull(webView.getParent());
        assertEquals("INTERSTITIAL", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("adType"));
        finishPage(webView);
        // Only the rewarded page's first script mentions the reward message.
        assertFalse(recorded(webView).scripts.get(0).contains("fm://shouldRewardUser"));
        // The request stays registered while the ad is shown.
        assertSame(request, AdZone.findRequest(request.getIdentifier()));
    }

    @Test
    public void pageFailuresCloseTheRequestAndFail() {
        start(configurations());
        // Each pass makes a fresh request, and both messages must fail it with E_30401, detach its
        // view and unregister it.
        for (String failure : new String[] {"fm://nobid", "fm://failLoad"}) {
            AdRequest request = AdZone.Rewarded(activity, "zone-a", listener);
            WebView webView = request.getWebView();

            assertTrue(send(webView, failure));

            assertSame(request, listener.failedRequest);
            assertEquals(AdZoneError.E_30401, listener.error);
            assertNull(webView.getParent());
            assertNull(AdZone.findRequest(request.getIdentifier()));
        }
    }

    @Test
    public void requestsFailBeforeStartOffTheMainThreadAndWithoutContext() throws Exception {
        // Before start, the factory returns no request and reports E_30405.
        assertNull(AdZone.Rewarded(activity, "zone-a", listener));
        assertEquals(AdZoneError.E_30405, listener.error);

        start(configurations());
        List<AdRequest> fromBackground = new ArrayList<>();
        // A plain thread has no Looper, so isOnMainThread fails; the list carries the result out
        // of the lambda, and join makes it visible here.
        Thread background = new Thread(() -> fromBackground.add(AdZone.Interstitial(activity, "zone-a", listener)));
        background.start();
        background.join();
        assertNull(fromBackground.get(0));
        assertEquals(AdZoneError.E_30406, listener.error);

        // A null context is checked first and gives E_30400, and every refusal reports a null
        // request.
        assertNull(AdZone.Interstitial(null, "zone-a", listener));
        assertEquals(AdZoneError.E_30400, listener.error);
        assertNull(listener.failedRequest);
    }

    @Test
    public void versionsOfTheSdkAndTheAdPage() {
        start(configurations());
        AdRequest request = AdZone.Interstitial(activity, "zone-a", listener);

        // The page reports its version as a query value, which is read back through
        // getJSVersionString.
        send(request.getWebView(), "fm://version?versionString=2.1");

        assertEquals("1.0.0", AdZone.getVersion());
        assertEquals("2.1", AdZone.getJSVersionString());
    }

    @Test
    public void pageConsoleLogsAtItsLevelUnderLog() {
        Map<String, Object> configurations = configurations();
        // LOG is the most verbose level, so messages at every level pass.
        configurations.put(AdZoneConfigurations.GLOBAL_LOG_LEVEL, ELogLevel.LOG);
        start(configurations);
        WebView webView = AdZone.Interstitial(activity, "zone-a", listener).getWebView();

        // Page levels map as log to LOG, warn to WARNING, debug to DEBUG and error to ERROR, and
        // the expected lines read '[LEVEL - TAG] text'.
        send(webView, "log://log?message=l");
        send(webView, "log://warn?message=hi");
        send(webView, "log://debug?message=d");
        send(webView, "log://error?message=e");
        // An unknown host is logged as a warning that carries the whole URL.
        send(webView, "log://shout?message=s");

        assertTrue(logs.contains("[LOG - LOG] l"));
        assertTrue(logs.contains("[WARNING - LOG] hi"));
        assertTrue(logs.contains("[DEBUG - LOG] d"));
        assertTrue(logs.contains("[ERROR - LOG] e"));
        assertTrue(logs.contains("[WARNING - LOG] Unknown Message: log://shout?message=s"));
    }
}
