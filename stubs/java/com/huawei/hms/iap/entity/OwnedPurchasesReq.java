/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int mPriceType;
    private String mContinuationToken;

    public int getPriceType() {
        return mPriceType;
    }

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    public String getContinuationToken() {
        return mContinuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        mContinuationToken = continuationToken;
    }
}
