package com.renriria.sdk;

/**
 * AdZone SDK error constants. Use this constants to identify the error code from AdZone.
 */
public enum AdZoneError {
    /**
     * This code sits outside the 301xx–307xx groups below.
     */
    E_30000(30000, "Failed to obtain IDFA for the device"),
    /**
     * Error codes 301xx error codes associated with the initialization of AdZone SDK.
     */
    E_30101(30101, "Internal error while initializing SDK"),
    E_30102(30102, "No valid resources available to initialize SDK"),
    E_30103(30103,"Invalid params for initializing SDK"),
    E_30104(30104, "Attempt to start SDK from a background thread. Please start SDK on main ui thread"),

    /**
     * Error codes 303xx error codes associated with the ad view.
     */
    E_30300(30300, "Invalid params for Ad view."),

    /**
     * Error codes associated with the normal flow of ad loading.
     */
    E_30400(30400, "Invalid parameters."),
    /**
     * The factories in AdZone use this when a request constructor throws
     * UnsupportedOperationException.
     */
    E_30401(30401, "Failed to load ad"),
    /**
     * The factories in AdZone use this when a request constructor fails in any other way.
     */
    E_30402(30402, "Internal error while loading ad"),
    E_30403(30403, "Failed to connect to AdZone adserver."),
    E_30404(30404, "Failed to load ad, unsupported android version."),
    E_30405(30405,"Attempt to load ad before initializing AdZone SDK. Please initialize SDK using API, AdZone.Start()."),
    E_30406(30406, "Attempt to request ad from a background thread. Please request Ads on main ui thread"),

    /**
     * Error codes associated with SDK clients' normal ad show flow.
     */
    E_30500(30500, "Failed to show ad."),
    E_30501(30501, "Internal error while attempting to show ad."),
    E_30502(30502, "Ad request in invalid state to show ad."),

    /**
     * Error codes associated with infrastructure failures like no internet or backend errors or invalid requests.
     */
    E_30600(30600, "No internet connection available."),
    E_30601(30601, "Invalid internal state."),
    E_30602(30602, "Ad request in invalid state."),
    E_30603(30603, "Network connection error from ad server."),
    E_30604(30604, "Mraid error"),

    E_30605(30605, "Error while applying orientation change."),

    /**
     * Error codes associated with internal failings of SDK.
     */
    E_30700(30700, "Internal error while clearing resources.");

    private final int code;
    private final String description;

    AdZoneError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Yields only the numeric code, e.g. E_30104 prints "30104". The description never appears in
     * strings built from toString.
     */
    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
