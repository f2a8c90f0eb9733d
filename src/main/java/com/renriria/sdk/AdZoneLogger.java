/*
 * Filters SDK log messages by a per-group or global level and sends those that pass to Android's
 * Log and, when one is registered, to a console callback. Each public method formats first, and an
 * empty result stops it before either output. Levels and the callback are read from the shared
 * AdZoneConfigurations on every call, so registering them there changes logging at once.
 */
package com.renriria.sdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class AdZoneLogger {

    private static final AdZoneLogger sharedInstance = new AdZoneLogger();

    private AdZoneLogger() {
        super();
    }

    public static AdZoneLogger sharedLogger() {
        return sharedInstance;
    }

    /**
     * Unlike the other levels, debug output goes under the fixed Android tag AdZone, with the
     * subtag appearing only inside the formatted text.
     */
    public void debug(String subtag, String message) {

        String formattedMessage = formatMessage(ELogLevel.DEBUG, subtag, message);

        if(TextUtils.isEmpty(formattedMessage)) {
            return;
        }

        notifyCallback(ELogLevel.DEBUG.toString(), formattedMessage);
        Log.d("AdZone", formattedMessage);
    }

    public void info(String subtag, String message) {

        String formattedMessage = formatMessage(ELogLevel.INFO, subtag, message);

        if(TextUtils.isEmpty(formattedMessage)) {
            return;
        }

        notifyCallback(ELogLevel.INFO.toString(), formattedMessage);
        Log.i(subtag, formattedMessage);
    }

    public void error(String subtag, String message) {

        String formattedMessage = formatMessage(ELogLevel.ERROR, subtag, message);

        if(TextUtils.isEmpty(formattedMessage)) {
            return;
        }

        notifyCallback(ELogLevel.ERROR.toString(), formattedMessage);
        Log.e(subtag, formattedMessage);

    }

    public void warning(String subtag, String message) {

        String  formattedMessage = formatMessage(ELogLevel.WARNING, subtag, message);

        if(TextUtils.isEmpty(formattedMessage)) {
            return;
        }

        notifyCallback(ELogLevel.WARNING.toString(), formattedMessage);
        Log.w(subtag, formattedMessage);
    }

    public void log(String subtag, String message) {
        String formattedMessage = formatMessage(ELogLevel.LOG, subtag, message);
        if(TextUtils.isEmpty(formattedMessage)) {
            return;
        }

        notifyCallback(ELogLevel.LOG.toString(), formattedMessage);
        Log.v(subtag, formattedMessage);
    }

    // Internal
    // ---------
    boolean isValidMessage(String subtag, String message) {
        // Check for invalid values for subtag and message.
        if(TextUtils.isEmpty(subtag)) {
            return false;
        }
        if(TextUtils.isEmpty(message)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when subtag or message is empty, level is null, or level's int value is greater
     * than the resolved threshold, so callers read null as filtered out; otherwise the text is
     * [level - subtag] message.
     */
    String formatMessage(ELogLevel level, String subtag, String message) {

        // Check for invalid values for subtag and message and return null.
        if(!isValidMessage(subtag, message)) {
            return null;
        }

        // Check for invalid values for logLevel and return null.
        if(level == null) {
            return null;
        }

        // Resolve and Check for the group level against expected log level for logging.
        ELogLevel groupLogLevel = resolveLogLevel(subtag);
        if(level.getIntValue() > groupLogLevel.getIntValue()) {
            return null;
        }

        // Create format
        String format = "[%s - %s] %s";

        return String.format(format, level.toString(), subtag, message);
    }

    /**
     * A group level can only raise the threshold: the level with the greater int value wins, the
     * global one is kept on ties, and an unregistered or empty group name falls back to the global
     * level.
     */
    ELogLevel resolveLogLevel(String groupName) {
        // Resolve log level against configurations
        ELogLevel globalLogLevel =
                AdZoneConfigurations.sharedConfigurations().getGlobalLogLevel();

        // If there is no log level registered against name, return global log level
        ELogLevel groupLogLevel =
                AdZoneConfigurations.sharedConfigurations().getRegisteredGroupLogLevel(groupName);
        if(groupLogLevel == null) {
            return globalLogLevel;
        }

        // Return the level with the higher value
        return (groupLogLevel.getIntValue() <= globalLogLevel.getIntValue())? globalLogLevel: groupLogLevel;
    }

    /**
     * Runs the callback synchronously on the calling thread, passing a HashMap with keys level and
     * message in the Message's obj field; nothing happens when no callback is registered.
     */
    void notifyCallback(String level, String formatted) {
        // Validate message
        if(!isValidMessage(level, formatted)) {
            return;
        }

        Handler.Callback callback =
                AdZoneConfigurations.sharedConfigurations().getRegisteredCallback("privateCallbacks.consoleLogCallback");

        if(callback == null) {
            return;
        }

        HashMap<String, String> logDict = new HashMap<>();
        logDict.put("level", level);
        logDict.put("message", formatted);

        Message msg = new Message();
        msg.obj = logDict;

        callback.handleMessage(msg);
    }
}
