/*
 * Holds the SDK's fixed version string and hands it out unchanged through getVersion.
 */
package com.renriria.sdk;

/**
 * Utilities shared by the SDK.
 */
class FMSDKUtils {
    // Version of this SDK, as the build names it
    private static final String VERSION = "1.0.0";

    /**
     * Returns the SDK's version string.
     */
    static String getVersion() {
        return VERSION;
    }
}
