package com.gardevo.pcnetandroid.utils;

/**
 * An opaque key; holders are compared by identity.
 */
public final class ModificationKey {
}
