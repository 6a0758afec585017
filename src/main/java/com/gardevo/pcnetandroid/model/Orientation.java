/*
 * The two orientation values, portrait and landscape.
 */
package com.gardevo.pcnetandroid.model;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
