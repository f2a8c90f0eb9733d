/*
 * A full screen request: before the base requestAd loads the page, it adds the WebView over the
 * activity's content at match-parent size. close takes the WebView off whatever parent it has
 * before the base close clears the page and unregisters the request.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * A full screen ad, shown over the content of the activity that asked for it.
 */
class InterstitialAdRequest extends AdRequest {

    InterstitialAdRequest(WebView webView, String zoneId, AdRequestListener listener) {
        super(webView, zoneId, listener, true);
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    void requestAd() {
        // Show the ad full screen over the activity's content
        if (getWebView().getContext() instanceof Activity) {
            ((Activity) getWebView().getContext()).addContentView(getWebView(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The view is added first so the page loads in an attached view; with a context that is
        // not an Activity, the ad loads without being shown.
        super.requestAd();
    }

    @Override
    void close() {
        // Take the ad off the screen where requestAd put it
        ViewParent parent = getWebView().getParent();
        // Checked so that a view that was never added, or was already removed, is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(getWebView());
        }
        super.close();
    }
}
