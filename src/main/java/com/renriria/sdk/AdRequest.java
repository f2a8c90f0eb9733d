/*
 * Base of every ad request: it owns the WebView an ad page runs in, the zone id, the failure
 * listener and an MraidBridge built for that WebView. requestAd installs a MessageRouter with the
 * log, fractional and MRAID handlers, enables JavaScript, registers the request with AdZone, then
 * loads an ad page URL made from the host, path, zone, ad type, server URL and any subclass
 * parameters. When any page other than the clear page finishes loading, the bridge is told the
 * placement, state, size and visibility, and the ready event fires. close and notifyFailure clear
 * the page and unregister the request, and subclasses override getAdType, appendAdParameters,
 * requestAd and close.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.UUID;

/**
 * An ad request of the AdZone SDK, made by one of the factories of {@link AdZone}. The ad page is
 * loaded in the request's WebView and talks back through the URLs that its {@link MessageRouter}
 * hands to the message handlers.
 */
public abstract class AdRequest {

    /**
     * The ad types of the SDK.
     */
    public enum AdType {
        REWARDED,
        INTERSTITIAL,
        EXPANDABLE
    }

    /**
     * The states of a request: PRELOAD until the ad is requested.
     */
    public enum AdZoneAdRequestState {
        PRELOAD,
        REQUESTED
    }

    /**
     * A random UUID string per instance, used in log lines and as the key the tests look up with
     * AdZone.findRequest.
     */
    private final String identifier = UUID.randomUUID().toString();
    private final WebView webView;
    private final String zoneId;
    private final AdRequestListener listener;
    /**
     * Built in the constructor from the interstitial flag, so the placement type stays fixed for
     * the request's life; the tests see 'interstitial' for full screen requests and 'inline' for
     * expandable ones.
     */
    private final MraidBridge mraidBridge;
    /**
     * Moves only from PRELOAD to REQUESTED, inside requestAd; close never sets it back.
     */
    private AdZoneAdRequestState adRequestState = AdZoneAdRequestState.PRELOAD;

    AdRequest(WebView webView, String zoneId, AdRequestListener listener, boolean interstitial) {
        this.webView = webView;
        this.zoneId = zoneId;
        this.listener = listener;
        this.mraidBridge = new MraidBridge(webView, interstitial);
    }

    /**
     * Returns the unique identifier of this request.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the type of the ad.
     */
    public abstract AdType getAdType();

    /**
     * Returns the state of this request.
     */
    public AdZoneAdRequestState getAdRequestState() {
        return adRequestState;
    }

    WebView getWebView() {
        return webView;
    }

    MraidBridge getMraidBridge() {
        return mraidBridge;
    }

    /**
     * Installs the message handlers on the WebView and loads the ad page in it.
     */
    void requestAd() {
        // Route the ad page's messages; a finished ad page also hears from the MRAID bridge
        MessageRouter router = new MessageRouter() {
            // The super call runs any page-load action set on the router before onAdPageLoaded
            // sends the bridge setup.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onAdPageLoaded(view, url);
            }
        };
        // Every handler must be on the router before loadUrl, or the page's first messages would
        // load as ordinary URLs instead of being routed; the MRAID handler gets this request so
        // that a close message can close it.
        LogMessageHandler.register(router);
        FractionalMessageHandler.register(router, this);
        MraidMessageHandler.register(router, this);
        webView.setWebViewClient(router);

        // Set up the WebView
        WebSettings settings = webView.getSettings();
        // The bridge talks to the page through scripts, which need JavaScript, and the user agent
        // comes from AdZone so that every ad WebView reports the same one.
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(AdZone.getUserAgent());

        // Registered before the page loads, and removed again by close.
        AdZone.addRequest(this);
        adRequestState = AdZoneAdRequestState.REQUESTED;

        // Load the ad page
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority(AdZone.getHost())
                .encodedPath(AdZone.getPath())
                .appendQueryParameter("zoneId", zoneId)
                .appendQueryParameter("adType", getAdType().toString())
                .appendQueryParameter("server", AdZoneConfigurations.sharedConfigurations().getServerUrl());
        appendAdParameters(builder);
        String url = builder.build().toString();
        AdZoneLogger.sharedLogger().info("AdRequest", "Requesting ad: " + url);
        webView.loadUrl(url);
    }

    /**
     * Adds the query parameters of this ad type to the ad page's URL.
     */
    void appendAdParameters(Uri.Builder builder) {
    }

    /**
     * Closes the request, then tells the listener of the failure.
     */
    void notifyFailure(AdZoneError error) {
        // Closes before notifying, so the listener already sees the page cleared and the request
        // unregistered, which the tests check through findRequest returning null and the view
        // having no parent.
        AdZoneLogger.sharedLogger().error("AdRequest", error.toString() + " Ad request failed: " + identifier);
        close();
        if (listener != null) {
            listener.OnFailed(this, error);
        }
    }

    /**
     * Closes the ad: pauses the WebView timers if configured, clears the page and forgets the
     * request.
     */
    void close() {
        AdZoneLogger.sharedLogger().info("AdRequest", "Closing ad: " + identifier);
        // Pausing the timers depends on the configuration; WebView.pauseTimers acts on every
        // WebView in the app, not just this one.
        if (AdZoneConfigurations.sharedConfigurations().needToPauseWebviewTimersOnAdClose()) {
            webView.pauseTimers();
        }
        // Loading the clear URL empties the page, and onAdPageLoaded recognizes that URL and skips
        // the bridge setup when it finishes.
        webView.loadUrl(webView.getResources().getString(R.string.clearURLPath));
        AdZone.removeRequest(this);
    }

    /**
     * Converts a size in pixels of the WebView's screen to dp.
     */
    int toDp(int pixels) {
        // Divides by the display density and rounds: at density 3.0, 960 px gives 320 dp and 151
        // px gives 50.33, which rounds to 50; layout constants such as MATCH_PARENT (-1) are not
        // sizes and convert to small non-positive numbers.
        return Math.round(pixels / webView.getResources().getDisplayMetrics().density);
    }

    /**
     * Tells the ad page its placement, state, size and visibility, then fires the ready event.
     */
    private void onAdPageLoaded(WebView view, String url) {
        // The cleared page of a closed ad is no ad page
        if (view.getResources().getString(R.string.clearURLPath).equals(url)) {
            return;
        }
        // Uses the laid-out size of the view, so a WebView that has not been laid out reports 0x0.
        int width = toDp(view.getWidth());
        int height = toDp(view.getHeight());
        // The page gets the placement first, then the state 'default', then the layout (screen
        // size, max size, current position and size change, as MraidTest shows), then the default
        // position and visibility, and the ready event comes last.
        mraidBridge.setPlacementType();
        mraidBridge.setState("default");
        mraidBridge.updateLayout(0, 0, width, height);
        mraidBridge.setDefaultPosition(0, 0, width, height);
        mraidBridge.setViewable(true);
        mraidBridge.fireReadyEvent();
    }
}
