/*
 * Maps the lock's unlock-method codes 0x02, 0x04 and 0x06 to constants that carry a display name.
 * getType scans the constants in order and returns null for any other code.
 */
package com.renrifen.smartlock.core;

/**
 * Unlock method type
 */
public enum OpenWay {
    FINGERPRINT(0x02, "\u6307\u7eb9"),
    PASSWORD(0x04, "\u5bc6\u7801"),
    ICCARD(0x06, "IC\u5361");
    public int type;
    public String typeName;

    private OpenWay(int type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public int typeValue() {
        return this.type;
    }

    public static OpenWay getType(int type) {
        for (OpenWay method : OpenWay.values()) {
           if(method.typeValue() == type){
               return method;
           }
        }
        return null;
    }
}
