// Stand-in for Play Billing's AcknowledgePurchaseParams (not served): the purchase token.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Hands back the one held object even without a token; the library's builder throws
         * IllegalArgumentException when no token is set.
         */
        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }
}
