/*
 * A process-wide singleton for the SDK's lifecycle: it keeps the Application, the started flag and
 * the checks that guard startup and each ad request. hasValidResources and finishInitialization
 * serve startup, and canRequestAd reads the started flag that finishInitialization sets.
 * canRequestAd refuses a request when there is no context, when the SDK has not started, or when
 * the call is off the main thread, and it reports the refusal to the listener with a null request.
 */
package com.renriria.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Process-wide state of the SDK: the application it is attached to and whether it is started.
 */
class AdZoneSdkState {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking; this class never
     * clears started, which is why the tests reset it by reflection.
     */
    private static final AdZoneSdkState sharedInstance = new AdZoneSdkState();

    private Application application;
    private boolean started;

    private AdZoneSdkState() {
        super();
    }

    static AdZoneSdkState getInstance() {
        return sharedInstance;
    }

    boolean isOnMainThread() {
        // A thread without a Looper has a null myLooper, so it also fails this check.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Keeps the application the SDK runs in.
     */
    void attach(Application application, InitializationListener listener) {
        this.application = application;
    }

    /**
     * Checks that the host and path of the ad page are present and not empty.
     */
    boolean hasValidResources(Resources resources) {
        if (resources == null) {
            return false;
        }
        try {
            // Both host and path must be non-null and non-empty, since TextUtils.isEmpty treats
            // null and "" alike.
            return !TextUtils.isEmpty(resources.getString(R.string.adZoneHost))
                    && !TextUtils.isEmpty(resources.getString(R.string.adZonePath));
        }
        catch (Resources.NotFoundException exception) {
            // A missing string resource throws instead of returning null, so it is logged as
            // E_30102 and counted as invalid.
            AdZoneLogger.sharedLogger().error(AdZone.INIT_TAG, AdZoneError.E_30102.toString() + " " + exception.getMessage());
            return false;
        }
    }

    /**
     * Marks the SDK as started, then tells the listener.
     */
    void finishInitialization(InitializationListener listener) {
        // Set before the callback so that onSuccess can already request ads.
        started = true;
        AdZoneLogger.sharedLogger().info(AdZone.INIT_TAG, "AdZone started");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    boolean isStarted() {
        return started;
    }

    /**
     * Checks that an ad can be requested now, and tells the listener why not.
     */
    boolean canRequestAd(Context context, AdRequestListener listener) {
        AdZoneError error = null;
        // The checks run in this order and only the first failure is reported, so a null context
        // before start gives E_30400, not E_30405.
        if (context == null) {
            error = AdZoneError.E_30400;
        }
        else if (!started) {
            error = AdZoneError.E_30405;
        }
        else if (!isOnMainThread()) {
            error = AdZoneError.E_30406;
        }

        if (error == null) {
            return true;
        }

        AdZoneLogger.sharedLogger().error("AdZone", error.toString() + " Cannot request ad");
        if (listener != null) {
            // No request exists yet, so the listener gets null, and the tests rely on
            // failedRequest staying null.
            listener.OnFailed(null, error);
        }
        return false;
    }
}
