/*
 * An inline ad request for a WebView the app already owns: the constructor picks the expandable
 * type from the WebView's layout size and throws when none fits, and appendAdParameters sends that
 * type as the size parameter.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * An inline ad in the app's own WebView, of the {@link AdZoneExpandableType} that the WebView's
 * layout size gives.
 */
class ExpandableAdRequest extends AdRequest {

    private final AdZoneExpandableType expandableType;

    /**
     * @throws UnsupportedOperationException when the WebView's size matches no expandable type.
     */
    ExpandableAdRequest(WebView webView, String zoneId, AdRequestListener listener) {
        // super runs first so that the webView field toDp reads is already set, and
        // interstitial=false gives the bridge an inline placement.
        super(webView, zoneId, listener, false);

        // The type follows the WebView's layout size in dp
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // Reads the layout params, not the measured size, so the type is known before layout, and
        // a WebView with no params gets no type; for example, 320x50 px at density 1 gives 320x50
        // dp, which the tests expect to be BANNER.
        expandableType = (params == null) ? null
                : AdZoneExpandableType.expandableFromSize(toDp(params.width), toDp(params.height));
        if (expandableType == null) {
            throw new UnsupportedOperationException("No expandable ad fits the WebView's size");
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.EXPANDABLE;
    }

    @Override
    void appendAdParameters(Uri.Builder builder) {
        // Never null here, because the constructor throws otherwise.
        builder.appendQueryParameter("size", expandableType.toString());
    }
}
