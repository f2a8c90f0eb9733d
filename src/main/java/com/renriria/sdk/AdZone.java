package com.renriria.sdk;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point of the AdZone SDK. All the common apis for all ad types are defined in this class.
 */

@SuppressWarnings("WeakerAccess")
public abstract class AdZone {

    /**
     * Log tag used while initializing the SDK.
     */
    public static final String INIT_TAG = "AdZoneSDKInit";

    /**
     * Keeps WeakReferences to all created {@link AdRequest} instances, keyed by the hash of their identifier.
     * Once all references to a {@link AdRequest} are removed from client code, it is
     * eligible for garbage collection.
     *
     * @see WeakReference
     */
    private static SparseArray<WeakReference<AdRequest>> requestMap = new SparseArray<>();

    /**
     * host, path and userAgent are filled only by loadHostConfig. A non-empty host means all three
     * are already loaded.
     */
    private static String path;
    private static String host;
    private static String userAgent;

    // Shared SDK state
    private static AdZoneSdkState sdkState = AdZoneSdkState.getInstance();

    /**
     * The constructor is package-private and the class is abstract, so clients use only the static
     * API.
     */
    AdZone() {}

    /**
     * Creates a {@link RewardedAdRequest} instance for a given {@code zoneId}.
     * This {@link RewardedAdRequest} object identifies the Ad inventory of a Rewarded.
     *
     * @param context - Typically the <Activity> which is intended to show the ads.
     * @param zoneId - Unique zone id of the Ad inventory.
     * @param listener - An instance abiding to {@code RewardedAdRequestListener} callbacks.
     * @return An instance of {@code RewardedAdRequest} object.
     */
    @Nullable
    public static AdRequest Rewarded(@NotNull final Context context, @NotNull final String zoneId,
                                        @Nullable final RewardedAdRequestListener listener) {

        // Check SDK state
        if(!sdkState.canRequestAd(context, listener)) {
            // Returns null without calling the listener here. canRequestAd receives the listener,
            // so any failure callback is left to it.
            return null;
        }

        //Create Request
        removeUnreferencedRequests();

        // A new WebView is built with the caller's context on every call, before the request is
        // known to succeed.
        WebView webView = new WebView(context);
        RewardedAdRequest adRequest = null;

        // UnsupportedOperationException reports E_30401 and returns. Any other exception is
        // swallowed and leaves adRequest null, which ends in E_30402 below.
        try {
            adRequest = new RewardedAdRequest(webView, zoneId, listener);
        }
        catch(UnsupportedOperationException exception) {
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;
        }
        catch (Exception exception){
        }

        // Check Request
        if(adRequest == null) {
            // Reached only when the constructor threw something other than
            // UnsupportedOperationException.
            if(listener != null) {
                listener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        // Request ad
        adRequest.requestAd();

        // requestMap keeps only weak references, so the caller must hold this object for the
        // request to stay findable.
        return adRequest;
    }

    /**
     * Creates a {@link InterstitialAdRequest} instance for a given {@code zoneId}.
     * This {@link InterstitialAdRequest} object identifies the Ad inventory of a Interstitial.
     *
     * @param context - Typically the <Activity> which is intended to show the ads.
     * @param zoneId - Unique zone id of the Ad inventory.
     * @param listener - An instance abiding to {@code AdRequestListener} callbacks.
     * @return An instance of {@code InterstitialAdRequest} object.
     */
    @Nullable
    public static AdRequest Interstitial(@NotNull final Context context, @NotNull final String zoneId,
                                        @Nullable final AdRequestListener listener) {

        // Check SDK state
        if(!sdkState.canRequestAd(context, listener)) {
            return null;
        }

        //Create Request
        removeUnreferencedRequests();

        // Same flow as Rewarded: the state check, pruning, a fresh WebView, then construction.
        WebView webView = new WebView(context);
        InterstitialAdRequest adRequest = null;

        // UnsupportedOperationException maps to E_30401. Other exceptions fall through to the null
        // check and E_30402.
        try {
            adRequest = new InterstitialAdRequest(webView, zoneId, listener);
        }
        catch(UnsupportedOperationException exception) {
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;
        }
        catch (Exception exception){
        }

        // Check Request
        if(adRequest == null) {
            if(listener != null) {
                listener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        // Request ad
        adRequest.requestAd();

        return adRequest;
    }

    /**
     * Creates an {@link ExpandableAdRequest} for a given {@code zoneId}, shown in the app's own
     * {@code webView}. Its expandable type follows the WebView's layout size in dp.
     *
     * @param webView - The WebView of the app's layout that shows the ad.
     * @param zoneId - Unique zone id of the Ad inventory.
     * @param listener - An instance abiding to {@code AdRequestListener} callbacks.
     * @return An instance of {@code ExpandableAdRequest} object.
     */
    @Nullable
    public static AdRequest Expandable(@NotNull final WebView webView, @NotNull final String zoneId,
                                       @Nullable final AdRequestListener listener) {
        return createExpandableRequest(webView, zoneId, listener);
    }

    /**
     * Returns SDK version
     * @return sdk-version.
     */
    public static String getVersion() {
        return FMSDKUtils.getVersion();
    }

    /**
     * Returns the version reported by FractionalMessageHandler, which is separate from getVersion.
     */
    public static String getJSVersionString() {
        return FractionalMessageHandler.getSdkVersion();
    }

    /**
     * Starts AdZone SDK, initializes configurations and AdZone resources
     * A client must make sure this function is being called only from the main UI thread.
     *
     * @param application - the android application which is using adzone.
     * @param listener - An object conforms to {@link InitializationListener} protocol that provides
     *                 initialization callbacks.
     * @param configurations Map of configurations.
     */
    public static void Start(@NotNull final Application application, @NonNull final InitializationListener listener,
                               @Nullable final Map<String, Object> configurations) {

        // Registered first, so the INIT_TAG messages below are filtered by this group's level as
        // well as the global one.
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel(INIT_TAG, ELogLevel.INFO);
        // These lines log before the null check, so a null application is logged as "Attaching to
        // null".
        AdZoneLogger.sharedLogger().info(INIT_TAG, "Initializing AdZone: v" + getVersion());
        AdZoneLogger.sharedLogger().info(INIT_TAG, "Attaching to " + application);
        // Check input arguments for invalid values
        if(application == null) {
            if (listener != null) {
                listener.onFailure(AdZoneError.E_30101);
            }
            return;
        }

        // Check state
        if(!sdkState.isOnMainThread()) {
            AdZoneLogger.sharedLogger().error(INIT_TAG, AdZoneError.E_30104.toString()
                    + " Attempt to start SDK from a background thread. Please start SDK on main ui thread");
            if (listener != null) {
                listener.onFailure(AdZoneError.E_30104);
            }
            return;
        }

        // Only the first successful call loads anything. Later Starts keep the existing host, path
        // and user agent.
        loadHostConfig(application.getApplicationContext());

        // attach runs before the resource check, so on E_30102 the SDK is already attached to the
        // application.
        sdkState.attach(application, listener);

        // Check resources for availability of meta info
        if(!sdkState.hasValidResources(application.getResources())) {
            if (listener != null) {
                listener.onFailure(AdZoneError.E_30102);
            }
            return;
        }

        // Set Configurations
        // Set global logging Level
        // Set SDK Internal Logging
        AdZoneConfigurations.sharedConfigurations().initializeConfig(configurations);
        // Registered after initializeConfig, which never clears group levels, so the request-map
        // logs use INFO.
        AdZoneConfigurations.sharedConfigurations().registerGroupForLogLevel("AdZoneRequestMap", ELogLevel.INFO);
        // Reached only when every check above passed.
        sdkState.finishInitialization(listener);
    }


    /**
    * Returns whether the SDK has been started.
    * @return sdk-initialization state.
    */
    public static boolean isSDKStarted() {
        return sdkState.isStarted();
    }


    /**
     * Unlike the public factories, the caller supplies the WebView. Pruning also runs here before
     * the state check.
     */
    @Nullable
    static AdRequest createExpandableRequest(@NotNull final WebView webView,
                                                    @NotNull final String zoneId,
                                                    @Nullable final AdRequestListener listener) {
        // Check external webview for invalid or empty or valid
        if(webView == null) {
            AdZoneLogger.sharedLogger().error("AdZone", AdZoneError.E_30400.toString() + " Empty Webview");
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30400);
            }
            return null;
        }

        //Create Request
        removeUnreferencedRequests();

        // Check SDK state
        if(!sdkState.canRequestAd(webView.getContext(), listener)) {
            return null;
        }

        AdRequest adRequest = null;

        try{
            adRequest = new ExpandableAdRequest(webView, zoneId, listener);
        }
        catch(UnsupportedOperationException exception) {
            if (listener != null) {
                listener.OnFailed(null, AdZoneError.E_30401);
            }
            return null;
        }
        catch (Exception exception){
        }

        // Check Request
        if(adRequest == null) {
            if(listener != null) {
                listener.OnFailed(null, AdZoneError.E_30402);
            }
            return null;
        }

        // Request ad
        adRequest.requestAd();

        return adRequest;
    }

    /**
     * Safely adds a request to the map.
     *
     * @param request - A valid Instance of AdRequest, must not be null.
     *
     * @see AdZone#requestMap
     */
    static synchronized void addRequest(@NonNull final AdRequest request) {
        // Input validation
        if(request == null) {
            return;
        }
        // The key is the identifier's hashCode. A later request whose identifier hashes to the
        // same value replaces the earlier entry.
        String requestIdentifier = request.getIdentifier();
        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Adding request: " + requestIdentifier);

        // Adding request
        requestMap.put(requestIdentifier.hashCode(), new WeakReference<>(request));

        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Request map count: " + requestMap.size());
    }

    /**
     * Safely finds a request by hashing the request identifier.
     *
     * @param requestIdentifier - A valid String, must not be null.
     * @return AdRequest instance from AdZone.requestMap, if found. null otherwise.
     *
     * @see AdZone#requestMap
     */
    static synchronized AdRequest findRequest(@NonNull final String requestIdentifier) {
        // Input validation
        if(requestIdentifier == null) {
            return null;
        }

        // Find request from weak referenced map
        WeakReference<AdRequest> weakRequestRef = requestMap.get(requestIdentifier.hashCode());

        // If request not found indicate it
        if(weakRequestRef == null) {
            return null;
        }

        // This is also null when the request was garbage-collected. Its stale entry stays until
        // removeUnreferencedRequests runs.
        return weakRequestRef.get();
    }

    /**
     * Safely removes a request from the map.
     *
     * @param request - A valid Instance of AdRequest, must not be null.
     *
     * @see AdZone#requestMap
     */
    static synchronized void removeRequest(@NonNull final AdRequest request) {
        // Input validation
        if(request == null) {
            return;
        }

        // Removal is by the identifier's hash, so it drops whatever entry currently holds that
        // key.
        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Removing request: " + request.getIdentifier());

        // Remove Request from Requests map
        requestMap.remove(request.getIdentifier().hashCode());

        AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Request map count: " + requestMap.size());
    }

    /**
     * Loads the configured host and path from resources and the WebView user agent, once.
     */
    static void loadHostConfig(@NonNull final Context appContext) {
        // A non-empty host makes this a no-op, even when a different context is passed.
        if (appContext == null || !TextUtils.isEmpty(host)) {
            return;
        }
        host = appContext.getResources().getString(R.string.adZoneHost);
        path = appContext.getResources().getString(R.string.adZonePath);
        if (userAgent == null) {
            // The user agent is read from a throwaway WebView's settings, and only if none was
            // stored yet.
            userAgent = new WebView(appContext).getSettings().getUserAgentString();
        }
    }

    /**
     * Returns null until loadHostConfig has run.
     */
    static String getHost() {
        return host;
    }

    static String getPath() {
        return path;
    }

    static String getUserAgent() {
        return userAgent;
    }

    /**
     * Utility API to check and remove unreferenced Request instances from {@link AdZone#requestMap}
     * if found any in the list.
     *
     * @see AdZone#requestMap
     */
    static void removeUnreferencedRequests() {
        // Keys are collected first and removed afterwards. Removing during the index walk would
        // shift later entries and skip some of them.
        ArrayList<Integer> toRemove = new ArrayList<>();

        for(int index = 0; index < requestMap.size(); index++) {
            int requestKey = requestMap.keyAt(index);

            WeakReference<AdRequest> weakRequest = requestMap.valueAt(index);
            if((weakRequest == null) || (weakRequest.get() == null)) {
                toRemove.add(requestKey);
            }
        }

        for (Integer requestKey: toRemove) {
            AdZoneLogger.sharedLogger().info("AdZoneRequestMap", "Removing unreferenced request");
            requestMap.remove(requestKey);
        }
    }

}
