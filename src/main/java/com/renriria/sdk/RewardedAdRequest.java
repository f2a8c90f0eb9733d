/*
 * An interstitial request that reports itself as REWARDED and whose listener also receives
 * rewards; the same listener object is passed up as the failure listener.
 */
package com.renriria.sdk;

import android.webkit.WebView;

/**
 * A full screen ad that rewards the user once the ad page says so.
 */
class RewardedAdRequest extends InterstitialAdRequest {

    private final RewardedAdRequestListener rewardedListener;

    RewardedAdRequest(WebView webView, String zoneId, RewardedAdRequestListener listener) {
        super(webView, zoneId, listener);
        // Kept in the narrower type so that rewardUser can call OnRewarded without casting.
        this.rewardedListener = listener;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARDED;
    }

    /**
     * Tells the listener that the user has earned the reward.
     */
    void rewardUser() {
        AdZoneLogger.sharedLogger().info("AdRequest", "Rewarding user: " + getIdentifier());
        // Each call notifies again, because nothing here limits rewards to one per request.
        if (rewardedListener != null) {
            rewardedListener.OnRewarded(this);
        }
    }
}
