/*
 * Turns log-namespace messages from a WebView into AdZoneLogger calls. log, warn, debug and error
 * go to the matching logger level, and '*' goes to an unknown-message warning. Each level handler
 * takes its text from the message query parameter, so a URI without one logs null.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class LogMessageHandler {
    /**
     * Returns false and registers nothing when router is null; the handler has no state, so one
     * instance serves every action.
     */
    static boolean register(MessageRouter router) {
        if(null == router) {
            AdZoneLogger.sharedLogger().info("LOG", "Failed to register MoPub handler, empty message handler.");
            return false;
        }

        final LogMessageHandler handler = new LogMessageHandler();

        Map<String, MessageAction> actionMap = new HashMap<String, MessageAction>();

        actionMap.put("log", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onLog(data);
            }
        });

        actionMap.put("warn", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onWarn(data);
            }
        });

        actionMap.put("debug", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onDebug(data);
            }
        });

        actionMap.put("error", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onError(data);
            }
        });

        // Unlike the level handlers, this entry logs the whole URI rather than its message
        // parameter.
        actionMap.put("*", new MessageAction<WebView, Uri>() {
            @Override
            public void execute(WebView from, Uri data) {
                handler.onUnknownMessage(data);
            }
        });

        router.registerActions("log", actionMap);

        return true;
    }

    private void onUnknownMessage(Uri data) {
        AdZoneLogger.sharedLogger().warning("LOG", "Unknown Message: " + data.toString());
    }

    private void onError(Uri data) {
        AdZoneLogger.sharedLogger().error("LOG", extractMessage(data));
    }

    private void onDebug(Uri data) {
        AdZoneLogger.sharedLogger().debug("LOG", extractMessage(data));
    }

    private void onWarn(Uri data) {
        AdZoneLogger.sharedLogger().warning("LOG", extractMessage(data));
    }

    private void onLog(Uri data) {
        AdZoneLogger.sharedLogger().log("LOG", extractMessage(data));
    }

    /**
     * Returns null for a null Uri or a missing message parameter, and callers pass that null
     * straight to the logger.
     */
    private String extractMessage(@NonNull Uri data) {
        if(null == data) {
            return null;
        }

        return data.getQueryParameter("message");
    }
}
