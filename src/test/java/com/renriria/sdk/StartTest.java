/*
 * Tests AdZone startup and the shared configuration and logger singletons it fills in. The helpers
 * from AdZoneTestCase supply the base configuration map, a start call, a listener that records
 * success or error, and the captured log lines. Configuration set in one step is read back through
 * AdZoneConfigurations.sharedConfigurations(), so each assertion depends on the calls before it.
 */
package com.renriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class StartTest extends AdZoneTestCase {

    @Test
    public void startAppliesConfigurations() {
        Map<String, Object> configurations = configurations();
        configurations.put(AdZoneConfigurations.CUSTOM_SERVER_URL, "https://server.example/ads");
        configurations.put(AdZoneConfigurations.SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE, true);

        start(configurations);

        assertTrue(listener.succeeded);
        assertTrue(AdZone.isSDKStarted());
        AdZoneConfigurations applied = AdZoneConfigurations.sharedConfigurations();
        // The DEBUG expectation comes from the base map returned by configurations(), not from the
        // two keys added above.
        assertEquals(ELogLevel.DEBUG, applied.getGlobalLogLevel());
        assertEquals("https://server.example/ads", applied.getServerUrl());
        assertTrue(applied.needToPauseWebviewTimersOnAdClose());
        // The callback is registered by Start, so it hears the lines logged after that
        start(configurations);
        assertTrue(logs.contains("[INFO - AdZoneSDKInit] Initializing AdZone: v" + AdZone.getVersion()));
    }

    @Test
    public void startFailsWithoutApplicationOrOffTheMainThread() throws Exception {
        // A null application is rejected with E_30101 before anything else is checked.
        AdZone.Start(null, listener, configurations());
        assertEquals(AdZoneError.E_30101, listener.error);

        // Running start on a plain thread must fail with E_30104, and the join makes the
        // listener's result visible before the assertions read it.
        Thread background = new Thread(() -> start(configurations()));
        background.start();
        background.join();
        assertEquals(AdZoneError.E_30104, listener.error);
        // The same listener saw both failed calls, and neither left the SDK started.
        assertFalse(listener.succeeded);
        assertFalse(AdZone.isSDKStarted());
    }

    @Test
    public void logLevelResolvesToTheMoreVerboseOfGroupAndGlobal() {
        AdZoneConfigurations configurations = AdZoneConfigurations.sharedConfigurations();
        AdZoneLogger logger = AdZoneLogger.sharedLogger();
        configurations.setGlobalLogLevel(ELogLevel.WARNING);
        configurations.registerGroupForLogLevel("Verbose", ELogLevel.DEBUG);
        configurations.registerGroupForLogLevel("Quiet", ELogLevel.ERROR);

        // The lowercase "verbose" still finds the "Verbose" group, so group lookup is expected to
        // ignore case.
        assertEquals(ELogLevel.DEBUG, logger.resolveLogLevel("verbose"));
        // The Quiet group's ERROR is less verbose than the global WARNING, so WARNING wins; an
        // unregistered group falls back to the global level.
        assertEquals(ELogLevel.WARNING, logger.resolveLogLevel("Quiet"));
        assertEquals(ELogLevel.WARNING, logger.resolveLogLevel("Unregistered"));
        assertEquals("[WARNING - Quiet] kept", logger.formatMessage(ELogLevel.WARNING, "Quiet", "kept"));
        // INFO is below Quiet's resolved WARNING, so formatMessage returns null; an empty message
        // is also dropped, even at a level that passes.
        assertNull(logger.formatMessage(ELogLevel.INFO, "Quiet", "dropped"));
        assertNull(logger.formatMessage(ELogLevel.INFO, "Quiet", ""));
    }

    @Test
    public void initializeConfigKeepsSettingsOnWrongTypes() {
        AdZoneConfigurations configurations = AdZoneConfigurations.sharedConfigurations();
        Map<String, Object> valid = configurations();
        valid.put(AdZoneConfigurations.CUSTOM_SERVER_URL, "https://server.example/ads");
        valid.put(AdZoneConfigurations.SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE, true);
        configurations.initializeConfig(valid);

        // Every value has the wrong type for its key, so initializeConfig must skip each one and
        // keep what the valid map set.
        Map<String, Object> wrong = Map.of(
                AdZoneConfigurations.GLOBAL_LOG_LEVEL, "ERROR",
                AdZoneConfigurations.CUSTOM_SERVER_URL, 42,
                AdZoneConfigurations.SHOULD_PAUSE_WEBVIEWTIMERS_ON_ADCLOSE, "false",
                "privateCallbacks.consoleLogCallback", "not a callback");
        configurations.initializeConfig(wrong);

        assertEquals(ELogLevel.DEBUG, configurations.getGlobalLogLevel());
        assertEquals("https://server.example/ads", configurations.getServerUrl());
        assertTrue(configurations.needToPauseWebviewTimersOnAdClose());
        assertEquals(valid.get("privateCallbacks.consoleLogCallback"),
                configurations.getRegisteredCallback("privateCallbacks.consoleLogCallback"));
    }
}
