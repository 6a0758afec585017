/*
 * The kind of folio purchase named in analytics events, parsed from text.
 */
package com.gardevo.pcnetandroid.analytics;

public enum PurchaseType {
    SINGLE,
    SUBSCRIPTION,
    FREE,
    UNKNOWN;

    /**
     * Case-insensitive; anything else gives UNKNOWN.
     */
    public static PurchaseType fromString(String value) {
        for (PurchaseType type : values()) {
            // A null value matches no name, so it also gives UNKNOWN.
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
