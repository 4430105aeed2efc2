// Stand-in for Play Billing's Purchase (not served): a SKU, its token and its state.
package com.android.billingclient.api;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mSku;
    private final String mPurchaseToken;
    private final int mPurchaseState;

    /**
     * Takes the SKU, token and state directly; the library's Purchase is built from purchase JSON
     * and its signature.
     */
    public Purchase(String sku, String purchaseToken, int purchaseState) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
