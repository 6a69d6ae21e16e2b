/*
 * Forwards each purchase-query result, with its purchase list, to a static handler method, passing
 * along the handler given at construction.
 */
package com.solraNex.CalcKit;

import billing.PurchasesResultListener;

import java.util.List;

public final class BillingUpdateListener implements PurchasesResultListener {
    public final Calculator.PurchaseHandler billingHandler;

    public BillingUpdateListener(Calculator.PurchaseHandler billingHandler) {
        this.billingHandler = billingHandler;
    }

    @Override
    public final void onResult(com.android.billingclient.api.d_2 billingResult, List purchases) {
        // The stored handler goes in as the first argument, so that instance receives every result
        // this listener gets.
        Calculator.PurchaseHandler.handlePurchasesResult(billingHandler, billingResult, purchases);
    }
}
