// Stand-in for Play Billing's SkuDetails (not served). With no store behind it, a product is known
// by its SKU alone: the title is the SKU and the price is not available.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mType;

    public SkuDetails(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mSku;
    }

    public String getPrice() {
        return "n/a";
    }

    public String getDescription() {
        return "";
    }
}
