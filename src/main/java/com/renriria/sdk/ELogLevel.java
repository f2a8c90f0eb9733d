/*
 * Five log levels whose int values 0 to 4 follow the order of declaration, so ERROR passes at
 * every level and LOG passes only at LOG.
 */
package com.renriria.sdk;

/**
 * Log levels of the AdZone SDK, from the least to the most verbose. A message is logged when its
 * level's int value does not exceed the resolved level's.
 */
public enum ELogLevel {
    ERROR(0),
    WARNING(1),
    INFO(2),
    DEBUG(3),
    LOG(4);

    private final int intValue;

    ELogLevel(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
