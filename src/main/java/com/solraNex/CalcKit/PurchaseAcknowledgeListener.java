/*
 * Passes every billing result it receives, unchanged, to the calculator's purchase handler.
 */
package com.solraNex.CalcKit;

public final class PurchaseAcknowledgeListener implements billing.BillingListener {
    @Override
    public final void onResult(com.android.billingclient.api.d_2 purchase) {
        Calculator.PurchaseHandler.handlePurchase(purchase);
    }
}
