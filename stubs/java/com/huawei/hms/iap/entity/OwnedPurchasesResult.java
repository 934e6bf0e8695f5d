/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/** The owned purchases of one price type, in one page: the stand-in never pages. */
public class OwnedPurchasesResult {
    private final List<String> mItemList = new ArrayList<>();
    private final List<String> mInAppPurchaseDataList = new ArrayList<>();
    private final List<String> mInAppSignature = new ArrayList<>();

    public void add(String productId, String purchaseData, String signature) {
        mItemList.add(productId);
        mInAppPurchaseDataList.add(purchaseData);
        mInAppSignature.add(signature);
    }

    public List<String> getItemList() {
        return mItemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return mInAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return mInAppSignature;
    }

    public String getContinuationToken() {
        return null;
    }
}
