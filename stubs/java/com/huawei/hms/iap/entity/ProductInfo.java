/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final String mProductId;
    private final String mProductName;
    private final String mPrice;
    private final int mPriceType;

    public ProductInfo(String productId, String productName, String price, int priceType) {
        mProductId = productId;
        mProductName = productName;
        mPrice = price;
        mPriceType = priceType;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getPrice() {
        return mPrice;
    }

    public int getPriceType() {
        return mPriceType;
    }
}
