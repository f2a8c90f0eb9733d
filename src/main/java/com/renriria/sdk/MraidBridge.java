/*
 * Sends MRAID state and geometry to the page by building mraidbridge.* calls and running them
 * through executeJs. Every method returns executeJs's result, which is false when there is no
 * WebView; some methods also reject an empty argument first. True means the script was submitted,
 * not that it ran, since the JS result is only logged later from a callback. The bridge also keeps
 * the last state and viewability, and the interstitial flag fixed at construction picks the
 * placement type.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

class MraidBridge {
    private boolean interstitial;
    private String state;
    private boolean viewable;
    private final WebView webView;

    /**
     * Logs E_30604 and returns false without a WebView; otherwise it queues the script and returns
     * true at once, before the page has run it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    boolean executeJs(String js) {


        if (webView == null) {
            AdZoneLogger.sharedLogger().error("MRAIDBRIDGE", AdZoneError.E_30604.toString() + " Failed to execute as webkit is empty.");
            return false;
        }
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Executing " + js);
        // From Java to JavaScript
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logResponse(s);
            }

            public void logResponse(String s) {
                // Could be a \"null\" string
                AdZoneLogger.sharedLogger().info("MRAIDBRIDGE", "Java script Response: " + s);
            }
        });
        return true;

    }

    MraidBridge(WebView webview, boolean isInterstitial) {
        this.webView = webview;
        this.interstitial = isInterstitial;
    }

    /**
     * A null or empty state changes nothing. The stored state keeps its case while the script gets
     * it lowercased, e.g. "Default" is sent as 'default'.
     */
    boolean setState(String state) {
        if (TextUtils.isEmpty(state)) {
            return false;
        }

        this.state = state;

        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Setting State to " + state);
        return executeJs("mraidbridge.setState('" + state.toLowerCase() + "');");
    }

    boolean fireReadyEvent() {
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Firing ready event");
        return executeJs("mraidbridge.notifyReadyEvent();");
    }


    /**
     * The cached flag changes only when a WebView exists, but the script is attempted either way,
     * so with no view executeJs returns false.
     */
    boolean setViewable(boolean viewable) {
        if (null != this.webView) {
            this.viewable = viewable;
        }
        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "visibility is set to " + viewable);
        return executeJs("mraidbridge.setIsViewable(" + viewable + ");");
    }

    /**
     * An empty command returns false without touching the page; otherwise the command text is
     * placed inside double quotes in the call.
     */
    boolean completeNativeCall(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }

        AdZoneLogger.sharedLogger().debug("MRAIDBRIDGE", "Completed native processing " + command);
        return executeJs("mraidbridge.nativeCallComplete(\"" + command + "\");");
    }


    boolean setScreenSize(int width, int height) {
        return executeJs("mraidbridge.setScreenSize(" + width + "," + height + ");");
    }

    boolean setMaxSize(int width, int height) {
        return executeJs("mraidbridge.setMaxSize(" + width + "," + height + ");");
    }

    boolean notifySizeChange(int width, int height) {
        return executeJs("mraidbridge.notifySizeChangeEvent(" + width + "," + height + ");");
    }

    boolean notifyError(String error, String action) {
        return executeJs("mraidbridge.notifyErrorEvent('" + error + "', '" + action + "');");

    }

    /**
     * 'interstitial' when the constructor's isInterstitial flag was true, 'inline' otherwise.
     */
    boolean setPlacementType() {
        if (this.interstitial) {
            return executeJs("mraidbridge.setPlacementType('interstitial');");
        }

        return executeJs("mraidbridge.setPlacementType('inline');");
    }

    boolean updateLayout(int x, int y, int width, int height) {
        // Short-circuit &&: the four calls run in order and stop at the first false, so with no
        // WebView only setScreenSize runs and logs the error. The same width and height feed each
        // call, e.g. (0,0,320,480) first sends setScreenSize(320,480).
        return setScreenSize(width, height) && setMaxSize(width, height) && setCurrentPosition(x, y, width, height) && notifySizeChange(width, height);
    }

    boolean setCurrentPosition(int x, int y, int width, int height) {
        return executeJs("mraidbridge.setCurrentPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    boolean setDefaultPosition(int x, int y, int width, int height) {
        return executeJs("mraidbridge.setDefaultPosition(" + x + "," + y + "," + width + "," + height + ");");
    }

    boolean isInterstitial() {
        return interstitial;
    }
}
