package com.renrifen.smartlock.core;

/**
 * Purpose of a lock unlock method
 */

public enum OpenWayUseType {
    /**
     * Open the door
     */
    OPEN(0),
    /**
     * Verification triggers the alarm
     */
    ALARM(1),
    /**
     * Temporary password or fingerprint
     */
    TEMP(2);

    private int value;

    private OpenWayUseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps 0, 1 and 2 to OPEN, ALARM and TEMP. Any other value, such as -1 or 3, returns null, so
     * the result must be checked.
     */
    public static OpenWayUseType getOpenWayUseType(int value) {
        for (OpenWayUseType openWayUseType : OpenWayUseType.values()) {
            if (openWayUseType.getValue() == value) {
                return openWayUseType;
            }
        }
        return null;
    }
}
