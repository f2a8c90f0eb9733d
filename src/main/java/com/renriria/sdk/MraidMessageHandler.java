package com.renriria.sdk;

import android.net.Uri;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class MraidMessageHandler {
    private final AdRequest adRequest;

    MraidMessageHandler(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    static boolean register(MessageRouter router, AdRequest adRequest) {
        // Both checks log at info level and return false, and nothing is registered in that case.
        if (null == router) {
            AdZoneLogger.sharedLogger().info("MRAID", "Failed to register MRAID handler, empty message handler.");
            return false;
        }

        if (null == adRequest) {
            AdZoneLogger.sharedLogger().info("MRAID", "Failed to register MRAID handler, empty ad request.");
            return false;
        }

        final MraidMessageHandler handler = new MraidMessageHandler(adRequest);

        Map<String, MessageAction> actionMap = new HashMap<>();

        actionMap.put("close", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onClose();
            }
        });

        actionMap.put("*", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onUnknownMessage(data);
            }
        });

        // Replaces any 'mraid' map that is already on this router.
        router.registerActions("mraid", actionMap);

        return true;
    }

    private void onClose() {
        // The request closes first and the bridge's completion script is evaluated afterwards, so
        // it is the last script the WebView receives, as MraidTest checks.
        adRequest.close();
        adRequest.getMraidBridge().completeNativeCall("close");
    }

    private void onUnknownMessage(Uri data) {
        AdZoneLogger.sharedLogger().warning("MRAID", "Unknown Message: " + data.toString());
    }
}
