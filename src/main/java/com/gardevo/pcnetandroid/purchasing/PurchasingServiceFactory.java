package com.gardevo.pcnetandroid.purchasing;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PurchasingServiceFactory {
    @Inject
    public PurchasingServiceFactory() {
    }

    /**
     * Null: no app store is available on this device.
     */
    public PurchasingService getPurchasingService() {
        return null;
    }
}
