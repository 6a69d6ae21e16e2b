/*
 * Forwards each billing result and its details, together with the handler fixed at construction,
 * to the static PurchaseCallback.handleResult.
 */
package com.solraNex.CalcKit;

import billing.BillingResultListener;

public final class PremiumPurchaseListener implements BillingResultListener {
   public final PurchaseCallback premiumHandler;

   public PremiumPurchaseListener(PurchaseCallback premiumHandler) {
      this.premiumHandler = premiumHandler;
   }

   @Override
   public final void onResult(com.android.billingclient.api.d_2 result, com.android.billingclient.api.h_2 details) {
      // The handler is passed as an argument, so handleResult decides what to do with it.
      PurchaseCallback.handleResult(this.premiumHandler, result, details);
   }
}
