/*
 * Passes each billing result this listener receives unchanged to PurchaseHandler.handleResult,
 * holding no state of its own.
 */
package com.solraNex.CalcKit;

import billing.BillingListener;

public final class BillingResponseListener implements BillingListener
{
    @Override
    public final void onResult( final com.android.billingclient.api.d_2 billingResult )
    {
        PurchaseHandler.handleResult( billingResult );
    }
}
