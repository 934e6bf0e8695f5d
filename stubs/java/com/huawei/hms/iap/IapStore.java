/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's in-memory store behind IapClient, and its store screens. It knows no product
 * and its pay screen answers unpaid until a test's own call says otherwise. No signing key
 * exists: signatures are empty.
 */
public final class IapStore {
    static final String PAY_ACTION = "com.huawei.hms.iap.PAY";
    static final String SIGN_IN_ACTION = "com.huawei.hms.iap.SIGN_IN";

    static final Map<String, ProductInfo> sProducts = new LinkedHashMap<>();
    /** The JSON purchase data of each owned purchase, oldest first. */
    static final List<JSONObject> sOwned = new ArrayList<>();
    static boolean sSignedIn = true;
    private static boolean sPaying = false;
    private static int sTokens = 0;

    private IapStore() {
    }

    public static void reset() {
        sProducts.clear();
        sOwned.clear();
        sSignedIn = true;
        sPaying = false;
    }

    public static void addProduct(String productId, String name, String price, int priceType) {
        sProducts.put(productId, new ProductInfo(productId, name, price, priceType));
    }

    public static void setSignedIn(boolean signedIn) {
        sSignedIn = signedIn;
    }

    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    static JSONObject findOwned(String key, String value) {
        for (JSONObject purchase : sOwned) {
            if (value.equals(purchase.optString(key))) {
                return purchase;
            }
        }
        return null;
    }

    /** The pay screen's result for the pay intent that the game started. */
    public static Intent finishPayScreen(Intent payIntent) throws JSONException {
        final String productId = payIntent.getStringExtra("productId");
        final Intent result = new Intent();
        if (findOwned("productId", productId) != null) {
            return result.putExtra("returnCode", OrderStatusCode.ORDER_PRODUCT_OWNED);
        }
        if (!sPaying) {
            return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
        }
        final JSONObject purchase = new JSONObject()
                .put("productId", productId)
                .put("kind", payIntent.getIntExtra("priceType", 0))
                .put("developerPayload", payIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", "token-" + (++sTokens));
        sOwned.add(purchase);
        return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", purchase.toString())
                .putExtra("inAppDataSignature", "");
    }

    /** The sign-in screen's result once the user has signed in there. */
    public static Intent finishSignInScreen() {
        sSignedIn = true;
        return new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS);
    }
}
