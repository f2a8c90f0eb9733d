package com.renriria.sdk;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Process-wide singleton of SDK settings. Start fills it through initializeConfig.
 */
public class AdZoneConfigurations {

    /**
     *  Constants for AdZone predefined custom configurations.
     *
     */

    public static final String GLOBAL_LOG_LEVEL = "logging.globalLogLevel";
    /**
     * Expects a Boolean value. Any other type leaves the current setting unchanged.
     */
    public static final String SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE = "optimization.shouldPauseWebViewTimersOnAdClose";

    // Key for a custom ad server URL.
    public static final String CUSTOM_SERVER_URL = "server.url";
    /**
     * Returned by getServerUrl whenever no custom URL is stored.
     */
    public static final String DEFAULT_SERVER_URL = "https://ads.example/ad_server";

    private static final AdZoneConfigurations sharedInstance = new AdZoneConfigurations();

    private Map<String, String> customServerParams;

    /**
     * callbacks and groupLogLevels stay null until the first registration. Their getters treat
     * null as "nothing registered".
     */
    private HashMap<String, Handler.Callback> callbacks;

    // Cache of log levels for each AdZoneSDK group
    private HashMap<String, ELogLevel> groupLogLevels;
    /**
     * Constructor defaults are false and WARNING.
     */
    private boolean pauseWebViewTimersOnAdClose;
    private ELogLevel globalLogLevel;

    /**
     * Retrieves the Shared AdZoneConfiguration Instance
     * @return sharedInstance, AdZoneSDK configurations instance.
     */
    public static AdZoneConfigurations sharedConfigurations() {
        return sharedInstance;
    }

    private AdZoneConfigurations() {
        super();
        customServerParams = new HashMap<>();
        pauseWebViewTimersOnAdClose = false;
        globalLogLevel = ELogLevel.WARNING;
    }

    // Public API Methods
    public boolean needToPauseWebviewTimersOnAdClose() {
        return pauseWebViewTimersOnAdClose;
    }

    public ELogLevel getGlobalLogLevel() {
        return globalLogLevel;
    }

    /**
     * Provides the callback instance from the registered configurations.
     * @param callbackIdentifier creates callback identifier against which instance methods are called.
     * @return the instance registered for the {@link Handler.Callback} for the specified {@code callbackIdentifier}.
     */
    public Handler.Callback getRegisteredCallback(String callbackIdentifier) {

        // Nothing registered yet
        if(callbacks == null) {
            return null;
        }

        // Validate input
        if(TextUtils.isEmpty(callbackIdentifier)) {
            return null;
        }

        // Keys are stored lowercased, so "Foo" and "foo" name the same entry.
        return callbacks.get(callbackIdentifier.toLowerCase());
    }

    /**
     * Registers a callback instance with the given callback name, which will be used as a key for getting back the object
     * using the method getRegisteredCallback().
     * <p>The callbackName key is case-insensitive.</p>
     *
     * @return status whether a value is set for a given key.
     */
    public boolean registerCallback(String callbackName, Object instance) {
        // Validation
        if(TextUtils.isEmpty(callbackName)) {
            return false;
        }

        // A null or non-Callback instance returns false and leaves any existing entry in place.
        if((instance == null) || !(instance instanceof Handler.Callback)) {
            return false;
        }

        if(callbacks == null) {
            callbacks = new HashMap<>();
        }

        // Register object
        callbacks.put(callbackName.toLowerCase(), (Handler.Callback) instance);

        return true;
    }

    /**
     * Provides the log level against the specified {@code groupName}.
     * @param groupName creates group identifier against which log levels are set.
     * @return the log level set against the specified {@code groupName}.
     */
    public ELogLevel getRegisteredGroupLogLevel(String groupName) {
        // Nothing registered yet
        if(groupLogLevels == null) {
            return null;
        }

        // Validate input
        if(TextUtils.isEmpty(groupName)) {
            return null;
        }

        // Lookup lowercases the name to match how registerGroupForLogLevel stores it.
        return groupLogLevels.get(groupName.toLowerCase());

    }

    public Map<String, String> getCustomServerParams() {
        // Returns the live map, not a copy. Changes made through it affect getServerUrl.
        return customServerParams;
    }

    /**
     * Retrieve serverUrl configured through AdZoneConfiguration
     * If the value is not set, DEFAULT_SERVER_URL will be returned.
     */
    public String getServerUrl() {
        // Falls back when nothing was stored, including after clear or clearServerParams.
        if (customServerParams.get(CUSTOM_SERVER_URL) == null) {
            return DEFAULT_SERVER_URL;
        }
        return customServerParams.get(CUSTOM_SERVER_URL);
    }

    /**
     * Registers a log level for the given group name (case-insensitive).
     * The group log level is compared with the global log level when resolving the level used for logging.
     *
     * @return status of whether the key value registred successfully
     */
    public boolean registerGroupForLogLevel(String groupName, ELogLevel level) {

        if(TextUtils.isEmpty(groupName)) {
            return false;
        }
        if(level == null) {
            return false;
        }
        if(groupLogLevels == null) {
            groupLogLevels = new HashMap<String, ELogLevel>();
        }

        // Register object
        groupLogLevels.put(groupName.toLowerCase(), level);

        return true;
    }

    /**
     * Stores the custom server URL from the given map, if present as a String under {@link #CUSTOM_SERVER_URL}.
     *
     * @param values map of configurations.
     */
    public void setCustomServerParams(@Nullable Map<String, Object> values) {

        // Check values
        if((values == null) || (values.isEmpty())) {
            return;
        }

        Object serverConfig = values.get(CUSTOM_SERVER_URL);
        // Check input for valid values
        if(serverConfig == null || !(serverConfig instanceof String))
        {
            // A missing or non-String value is ignored and any previously stored URL is kept.
            return;
        }

        customServerParams.put(CUSTOM_SERVER_URL, String.valueOf(serverConfig));

        // The configured URL is written to the debug log.
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations", "AdZoneConfigurations " + CUSTOM_SERVER_URL + ":" + serverConfig);

    }

    /**
     * Resets all configurations of the AdZone configuration.
     */
    public void clear() {

        // After clear, callback and group lookups return null until something is registered again.
        callbacks = null;
        groupLogLevels = null;
        pauseWebViewTimersOnAdClose = false;
        // The global level becomes DEBUG here, whereas the constructor starts at WARNING.
        globalLogLevel = ELogLevel.DEBUG;

        clearServerParams();
    }

    public void clearServerParams() {
        customServerParams.clear();
    }

    /**
     * Initializes the AdZone configuration with the specified values.
     * Only the keys corresponding to AdZoneConfigurations will be set, all other values are neglected.
     *
     * @param configurations map containing the keys and values from
     * AdZoneConfiguration will be set as configurations of AdZone.
     */
    public void initializeConfig(@Nullable Map<String, Object> configurations) {
        // Input validation
        if(configurations == null) {
            // A null map leaves every setting unchanged. Keys not read below are ignored.
            return;
        }

        // Pause WebView timers on ad close
        applyPauseWebViewTimersOnAdClose(
                configurations.get(SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE));

        // Set Log Levels
        setGlobalLogLevel(
                configurations.get(GLOBAL_LOG_LEVEL));

        // Set Server Configs
        setCustomServerParams(configurations);

        // Init Callback
        registerCallback("privateCallbacks.consoleLogCallback",
                configurations.get("privateCallbacks.consoleLogCallback"));
    }

    /**
     * A missing or wrong-typed value keeps the current flag. The resulting value is logged either
     * way.
     */
    private void applyPauseWebViewTimersOnAdClose(final Object keyValueObject) {
        if (keyValueObject != null && keyValueObject instanceof Boolean) {
            pauseWebViewTimersOnAdClose = (Boolean) keyValueObject;
        }
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations",
                "AdZone configuration for " + SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE + " set to " + pauseWebViewTimersOnAdClose);
    }

    /**
     * Accepts any Object. Only an ELogLevel changes the level, and the current level is logged
     * either way.
     */
    public void setGlobalLogLevel(final Object keyValueObject) {
        if (keyValueObject != null && keyValueObject instanceof ELogLevel) {
            this.globalLogLevel = (ELogLevel) keyValueObject;
        }
        AdZoneLogger.sharedLogger().debug("AdZoneConfigurations",
                "AdZone configuration for " + GLOBAL_LOG_LEVEL + " set to " + globalLogLevel.toString());
    }
}
