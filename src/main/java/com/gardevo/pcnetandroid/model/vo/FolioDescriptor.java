package com.gardevo.pcnetandroid.model.vo;

/**
 * Folio values as the library list or the entitlements give them; null means not given.
 */
public class FolioDescriptor {
    public String id = null;
    public String productId = null;
    public String title = null;
    public Boolean free = null;
    public Integer version = null;
    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
