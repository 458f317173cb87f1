// Stand-in for Google Play Billing (a billing service, not rebuilt here): part of the in-process store
// in BillingClient. Only the members that the project calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String product;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    boolean acknowledged;

    Purchase(String product, String purchaseToken, String orderId, long purchaseTime) {
        this.product = product;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** The store makes only completed purchases. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The store stands in for Google's and signs nothing. */
    public String getSignature() {
        return "";
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
