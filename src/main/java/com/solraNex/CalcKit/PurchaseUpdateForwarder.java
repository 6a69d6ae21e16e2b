/*
 * Adapts the billing result callback by passing each result and purchase list, with the stored
 * owner, to Calculator.PurchaseHandler.handleResult.
 */
package com.solraNex.CalcKit;

import java.util.List;

public final class PurchaseUpdateForwarder implements billing.ResultListener {

    public final Calculator.PurchaseHandler owner;

    public PurchaseUpdateForwarder(Calculator.PurchaseHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(com.android.billingclient.api.BillingResult billingResult, List purchasesList) {
        Calculator.PurchaseHandler.handleResult(owner, billingResult, purchasesList);
    }
}
