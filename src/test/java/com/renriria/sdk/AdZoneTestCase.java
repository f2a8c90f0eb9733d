/*
 * Base class for the SDK's Robolectric tests. Before each test it clears the shared configuration,
 * sets AdZoneSdkState's started flag back to false by reflection and builds a fresh activity,
 * because the SDK keeps that state in singletons across tests. configurations and start run the
 * real startup, and send and finishPage play the ad page by calling the WebViewClient the SDK
 * installed. The RecordingWebView shadow keeps every evaluated script and any pauseTimers call,
 * and Listener keeps the last value of each callback.
 */
package com.renriria.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Puts the SDK's static state back to unstarted before each test, and plays the ad page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdZoneTestCase.RecordingWebView.class)
public abstract class AdZoneTestCase {

    /** What the SDK logged through the console callback. */
    final List<String> logs = new ArrayList<>();
    /**
     * Shared by startup and by every request, so each field holds only the latest callback, and
     * tests read it right after the call they check.
     */
    final Listener listener = new Listener();
    Activity activity;

    @Before
    public void resetSdk() throws Exception {
        AdZoneConfigurations.sharedConfigurations().clear();
        // started has no setter and the SDK never clears it, so without this reset a test of the
        // not-started case would see an earlier test's start.
        Field started = AdZoneSdkState.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(AdZoneSdkState.getInstance(), false);
        // setup drives the activity through create, start and resume so that content views can be
        // added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    Map<String, Object> configurations() {
        Map<String, Object> configurations = new HashMap<>();
        // DEBUG is the default, and a test can raise it to LOG before start.
        configurations.put(AdZoneConfigurations.GLOBAL_LOG_LEVEL, ELogLevel.DEBUG);
        // The callback receives a Message whose obj is a map with a 'message' entry holding the
        // formatted line, such as '[WARNING - MRAID] ...'; returning true marks the message as
        // handled.
        configurations.put("privateCallbacks.consoleLogCallback", (Handler.Callback) message -> {
            logs.add(((Map<?, ?>) message.obj).get("message").toString());
            return true;
        });
        return configurations;
    }

    void start(Map<String, Object> configurations) {
        AdZone.Start(RuntimeEnvironment.getApplication(), listener, configurations);
    }

    /** The page sends a URL; true when the SDK did not load it. */
    static boolean send(WebView webView, String url) {
        // Returns the router's answer: true when the URL was routed as a message instead of
        // loaded.
        return client(webView).shouldOverrideUrlLoading(webView, url);
    }

    /** The page has finished loading what the SDK loaded last. */
    static void finishPage(WebView webView) {
        // Uses the last loaded URL, so after a close it would deliver the clear page and the
        // bridge setup would be skipped.
        client(webView).onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    static WebViewClient client(WebView webView) {
        // The client is whatever the SDK set on the WebView, which is the request's MessageRouter.
        return shadowOf(webView).getWebViewClient();
    }

    static RecordingWebView recorded(WebView webView) {
        // Returns this class's shadow, because @Config installs it for every WebView.
        return Shadow.extract(webView);
    }

    /** Keeps every script that a WebView evaluated, and whether its timers were paused. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();
        boolean timersPaused;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before the super call so that ShadowWebView still tracks the last evaluated
            // script.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void pauseTimers() {
            // Only sets a flag, which is per WebView here, unlike a device, where pauseTimers is
            // global.
            timersPaused = true;
        }
    }

    /**
     * Implements both listener interfaces so that one object can serve Start and every factory.
     */
    static class Listener implements InitializationListener, RewardedAdRequestListener {
        boolean succeeded;
        AdZoneError error;
        AdRequest failedRequest;
        AdRequest rewarded;

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure(AdZoneError error) {
            this.error = error;
        }

        @Override
        public void OnFailed(AdRequest request, AdZoneError error) {
            this.failedRequest = request;
            this.error = error;
        }

        @Override
        public void OnRewarded(AdRequest request) {
            rewarded = request;
        }
    }
}
