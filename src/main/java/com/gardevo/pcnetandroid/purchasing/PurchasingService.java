package com.gardevo.pcnetandroid.purchasing;

import java.util.Date;

/**
 * A device's app store.
 */
public interface PurchasingService {
    /**
     * What the store reports of a completed purchase.
     */
    class PurchaseResponse {
        public String orderId = null;
        public Date purchaseDate = null;
    }
}
