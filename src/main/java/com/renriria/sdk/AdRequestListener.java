package com.renriria.sdk;

/**
 * Callbacks common to all ad requests.
 */
public interface AdRequestListener {
    /**
     * The ad failed to load or could not be requested.
     * @param request - the failed request, null when no request was created.
     * @param error - the reason, see {@link AdZoneError}.
     */
    void OnFailed(AdRequest request, AdZoneError error);
}
