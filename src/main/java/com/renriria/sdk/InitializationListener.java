package com.renriria.sdk;

/**
 * Callbacks of {@link AdZone#Start}.
 */
public interface InitializationListener {
    /**
     * The SDK is started and can request ads.
     */
    void onSuccess();

    /**
     * The SDK could not start.
     * @param error - the reason, see {@link AdZoneError}.
     */
    void onFailure(AdZoneError error);
}
