/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON purchase data of one purchase. */
public class InAppPurchaseData {
    private final JSONObject mJson;

    public InAppPurchaseData(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }
}
