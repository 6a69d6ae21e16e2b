/*
 * Relays each billing result and its purchases, together with the callback stored at construction,
 * to a static handler on GetPremium.PurchaseCallback.
 */
package com.solraNex.CalcKit;

import billing.BillingResultListener;

/**
 * Forwards billing results to {@link GetPremium.PurchaseCallback}.
 */
public final class PurchaseListener implements BillingResultListener {
    public final GetPremium.PurchaseCallback premiumHandler;

    public PurchaseListener(GetPremium.PurchaseCallback premiumHandler) {
        this.premiumHandler = premiumHandler;
    }

    @Override
    public final void onResult(com.android.billingclient.api.d_2 billingResult, com.android.billingclient.api.h_2 purchases) {
        // The handler is static, so the stored callback is passed in as its first argument.
        GetPremium.PurchaseCallback.handlePurchaseUpdate(premiumHandler, billingResult, purchases);
    }
}
