/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Serves the game's requests from IapStore. */
public class IapClient {
    IapClient() {
    }

    private static <T> Task<T> fail(int code) {
        return Task.forException(new IapApiException(new Status(code, null)));
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (!IapStore.sSignedIn) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, new Intent(IapStore.SIGN_IN_ACTION))));
        }
        return Task.forResult(new IsEnvReadyResult());
    }

    /**
     * Products come from IapStore's memory and not from a store server; an id that is unknown or
     * has another price type is left out.
     */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        final List<ProductInfo> products = new ArrayList<>();
        for (String productId : req.getProductIds()) {
            final ProductInfo product = IapStore.sProducts.get(productId);
            if (product != null && product.getPriceType() == req.getPriceType()) {
                products.add(product);
            }
        }
        return Task.forResult(new ProductInfoResult(products));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        final ProductInfo product = IapStore.sProducts.get(req.getProductId());
        if (product == null || product.getPriceType() != req.getPriceType()) {
            return fail(OrderStatusCode.ORDER_PRODUCT_NOT_EXIST);
        }
        final Intent payScreen = new Intent(IapStore.PAY_ACTION)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, payScreen)));
    }

    /**
     * The result is read straight from the screen's extras, so a missing returnCode counts as
     * failed, and this stub's signatures are empty, unlike HMS, which signs purchase data.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        final OwnedPurchasesResult result = new OwnedPurchasesResult();
        for (JSONObject purchase : IapStore.sOwned) {
            if (purchase.optInt("kind") == req.getPriceType()) {
                result.add(purchase.optString("productId"), purchase.toString(), "");
            }
        }
        return Task.forResult(result);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        final JSONObject purchase = IapStore.findOwned("purchaseToken", req.getPurchaseToken());
        if (purchase == null) {
            return fail(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED);
        }
        IapStore.sOwned.remove(purchase);
        return Task.forResult(new ConsumeOwnedPurchaseResult());
    }
}
