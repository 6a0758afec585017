package com.gardevo.pcnetandroid.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Bridge service for purchases; the page learns its name and nothing more, since no store is available (PurchasingServiceFactory).
 */
@Singleton
public class TransactionApi extends JsApiService {
    @Inject
    TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
    }
}
