// Stand-in for Play Billing's BillingClient (not served by the reachable registries). It connects
// at once and lists the requested in-app SKUs, but has no store behind it: every purchase answers
// BILLING_UNAVAILABLE, unpaid. Answers come on the main thread, as the real client's do.
// sPurchaseFlow is null here; only a test may set it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /**
     * What a launched purchase yields. Without one the purchase answers unpaid.
     */
    public interface PurchaseFlow {
        List<Purchase> purchase(SkuDetails skuDetails);
    }

    public static PurchaseFlow sPurchaseFlow = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private final Set<String> mOwnedTokens = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases, which does nothing here;
         * the library's builder throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) list.add(new SkuDetails(sku, params.getSkuType()));
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = (sPurchaseFlow == null) ? null : sPurchaseFlow.purchase(params.getSkuDetails());
        final BillingResult result = new BillingResult(purchases == null ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK);
        if (purchases != null) for (Purchase p : purchases) mOwnedTokens.add(p.getPurchaseToken());
        mHandler.post(() -> mListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final int code = mOwnedTokens.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = mOwnedTokens.contains(params.getPurchaseToken()) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
