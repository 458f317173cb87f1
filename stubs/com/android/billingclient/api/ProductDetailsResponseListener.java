// Stand-in for Google Play Billing (a billing service, not rebuilt here): part of the in-process store
// in BillingClient. Only the members that the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
