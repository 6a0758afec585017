/*
 * Turns a stored purchase into a Subscription and adds it to the library model under the
 * operation's key, then saves that subscription row. setPurchase must be called before doWork.
 */
package com.gardevo.pcnetandroid.library.operation;

import com.gardevo.pcnetandroid.library.model.LibraryModel;
import com.gardevo.pcnetandroid.model.Subscription;
import com.gardevo.pcnetandroid.purchasing.PurchasingService;

import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

/**
 * Records the subscription that a purchase made, and saves it.
 */
public class Subscribe extends Operation<Void> {
    @Inject
    LibraryModel _libraryModel;

    private String _productId;
    private PurchasingService.PurchaseResponse _purchaseResponse;

    @Inject
    Subscribe() {
        super(true);
    }

    void setPurchase(String productId, PurchasingService.PurchaseResponse purchaseResponse) {
        _productId = productId;
        _purchaseResponse = purchaseResponse;
    }

    @Override
    protected void doWork() throws Throwable {
        // A purchase without a date starts the subscription at the moment this runs.
        Date startDate = _purchaseResponse.purchaseDate != null ? _purchaseResponse.purchaseDate : new Date();
        // The subscription's id becomes productId + "/" + orderId, so a second purchase with the
        // same order overwrites the same row when saved.
        Subscription subscription = new Subscription(_productId, _purchaseResponse.orderId, startDate);
        _libraryModel.addSubscriptions(_key, Collections.singletonList(subscription));
        subscription.persist();
    }
}
