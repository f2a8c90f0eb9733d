package com.renriria.sdk;

/**
 * Callbacks of a {@link RewardedAdRequest}.
 */
public interface RewardedAdRequestListener extends AdRequestListener {
    /**
     * The user has earned the reward of the ad.
     * @param request - the rewarded request.
     */
    void OnRewarded(AdRequest request);
}
