/*
 * A WebViewClient that turns navigations into messages. A URL whose scheme is registered goes to
 * the action for its host, or to the '*' fallback, and is never loaded, while all other URLs load
 * normally. A separate page-load action runs after every finished page, with the URL parsed. The
 * handlers fill the tables through registerActions before the client is set on a WebView.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad WebView's client. It hands the URLs of the registered schemes to their actions instead of
 * loading them, and runs the page-load action when a page has finished loading.
 */
class MessageRouter extends WebViewClient {

    // Actions by host, for each registered scheme
    private final Map<String, Map<String, MessageAction>> schemeActions = new HashMap<>();
    /**
     * Holds at most one action; setting it again replaces the previous one.
     */
    private MessageAction pageLoadAction;

    /**
     * Registers the actions of a scheme, keyed by the host of the URL. The key "*" takes the hosts
     * that have no action of their own.
     */
    void registerActions(String scheme, Map<String, MessageAction> actions) {
        // Replaces any earlier map for the same scheme instead of merging with it.
        schemeActions.put(scheme, actions);
    }

    void setPageLoadAction(MessageAction action) {
        pageLoadAction = action;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return route(view, Uri.parse(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoadAction != null) {
            // A null URL is passed on as null instead of being parsed.
            pageLoadAction.execute(view, url == null ? null : Uri.parse(url));
        }
    }

    /**
     * Runs the action for a URL of a registered scheme.
     * @return true when the URL is a message and must not be loaded.
     */
    @SuppressWarnings("unchecked")
    private boolean route(WebView view, Uri uri) {
        // An unregistered scheme, or a URL with no scheme, returns false so that the WebView loads
        // it.
        Map<String, MessageAction> actions = schemeActions.get(uri.getScheme());
        if (actions == null) {
            return false;
        }

        // The action of the host, else the fallback
        MessageAction action = actions.get(uri.getHost());
        if (action == null) {
            action = actions.get("*");
        }
        if (action != null) {
            action.execute(view, uri);
        }
        // Returns true even when no action matched, so a registered scheme with an empty map
        // quietly swallows its URLs.
        return true;
    }
}
