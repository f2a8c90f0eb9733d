/*
 * Exercises MessageRouter on its own, without the SDK: host actions, the '*' fallback, a
 * registered scheme with no actions, an unregistered scheme that loads, and the page-load action.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MessageRouterTest extends AdZoneTestCase {

    @Test
    public void routesRegisteredSchemesByHostAndLoadsTheRest() {
        List<String> ran = new ArrayList<>();
        Map<String, MessageAction> actions = new HashMap<>();
        actions.put("known", (MessageAction<WebView, Uri>) (from, data) -> ran.add("known " + data));
        actions.put("*", (MessageAction<WebView, Uri>) (from, data) -> ran.add("* " + data));
        MessageRouter router = new MessageRouter();
        router.registerActions("fm", actions);
        router.registerActions("quiet", new HashMap<>());
        router.setPageLoadAction((MessageAction<WebView, Uri>) (from, data) -> ran.add("page " + data));
        WebView webView = new WebView(activity);

        assertTrue(router.shouldOverrideUrlLoading(webView, "fm://known?a=1"));
        assertTrue(router.shouldOverrideUrlLoading(webView, "fm://other"));
        // The scheme is registered with an empty map, so the URL is consumed but nothing runs.
        assertTrue(router.shouldOverrideUrlLoading(webView, "quiet://other"));
        // https is not registered, so no action runs and the WebView may load the URL.
        assertFalse(router.shouldOverrideUrlLoading(webView, "https://ads.example/next"));
        router.onPageFinished(webView, "https://ads.example/page");

        // The order shows that each action ran once, in call order, and that the page action got
        // the URL as a Uri.
        assertEquals(List.of("known fm://known?a=1", "* fm://other", "page https://ads.example/page"), ran);
    }
}
