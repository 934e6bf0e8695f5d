/*
 * Connects the app's purchase-center interface to the HMS in-app purchase client, one session at a
 * time. init records the listener and sets the supported flag once the environment check passes.
 * Each public request first passes startSession, which stores the mode and callback address.
 * Asynchronous task callbacks then append results to parallel lists, and closeSession hands those
 * lists to the CompleteListener and returns to the idle mode. Successful purchases also go into an
 * owned-purchase cache, which consumePurchase later reads to find the purchase token it sends for
 * consumption.
 */
package com.evriren.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.evriren.AMTActivity;
import com.evriren.AMTRoot;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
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
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Every asynchronous request started here finishes in closeSession, which both reports the results
 * and resets the session, so any path that never reaches it leaves the manager busy.
 */
public class PurchaseCenter_impl_huawei implements PurchaseCenter_impl_base {
	
	protected static final String TAG = "amt_Bil";

    
	/**
	 * Request code for the sign-in resolution launched from init; onActivityResult matches it to
	 * finish initialization.
	 */
	private static final int REQUEST_HMS_RESOLVE_ERROR = 2000;
	/**
	 * Request code for the payment screen launched from startPurchaseImpl; onActivityResult
	 * matches it to parse the purchase result.
	 */
	private final int REQ_CODE_PMSPAY = 7552;
	
	
	/**
	 * Set by startPurchaseImpl and read again when the payment result arrives, so the result and
	 * any owned-purchase query use the same price type.
	 */
	private boolean mIsPurchasingSubscription = false;
	/**
	 * Checked by startSession and consumePurchase; it turns true only after the environment check
	 * succeeds or the sign-in resolution returns an intent.
	 */
	private boolean mSupported = false;
	/**
	 * Both subscription flags are final and false, so the two subscription query methods always
	 * report false.
	 */
	private final boolean mIsSubscriptionSupported = false;
	private final boolean mIsSubscriptionUpdateSupported = false;
	
	// Current requesting product data
    private final ArrayList<String> mProductsRequestedSkus = new ArrayList<>();
    /**
     * The four requested-product lists run in parallel: index i in each describes the same
     * product. requestProductInfoImpl fills them and closeSession empties them.
     */
    private final ArrayList<String> mProductsRequestedTitles = new ArrayList<>();
    private final ArrayList<String> mProductsRequestedPrices = new ArrayList<>();
    private final ArrayList<Boolean> mProductsRequestedOwnedSubscriptions = new ArrayList<>();

    /**
     * Set by init; every finish callback in this class is made through it.
     */
    private CompleteListener mCompleteListener = null;
        
    // Current process information
    enum Mode
    {
        /**
         * None means idle: isBusy tests for it, startSession rejects it as a request mode, and
         * closeSession returns to it.
         */
        None,
        Purchase,
        Restore,
        GetProductInfo,
        CollectForgotten,
    };
    
    private Mode mMode = Mode.None;
    /**
     * Handed back unchanged to the listener. startSession rejects zero, and zero is also the
     * cleared value.
     */
    private long mFinishCallbackAddress = 0;
    
    /**
     * Product and item name of the current purchase session; applyPurchase reuses the item name
     * only for records whose product id matches.
     */
    private String mProductId;
    private String mItemName;
    
    // Current purchasing product data
    private final ArrayList<String> mPurchasingProductsData = new ArrayList<>();
    /**
     * Parallel per-record lists for purchase, restore and collect sessions; closeSession turns
     * them into arrays for onPurchaseFinish.
     */
    private final ArrayList<String> mPurchasingItemsData = new ArrayList<>();
    private final ArrayList<byte[]> mPurchasingReceiptsData = new ArrayList<>();
    private final ArrayList<PurchaseState> mPurchasingStatesData = new ArrayList<>();
    
    // Purchased product data
    private final ArrayList<String> mOwnedProductIds = new ArrayList<>();
    /**
     * Owned-purchase cache in parallel lists, filled by applyPurchase on success. Unlike the
     * session lists, closeSession leaves it intact. consumePurchaseImpl finds an entry by product
     * id and removes it.
     */
    private final ArrayList<String> mOwnedProductInAppData = new ArrayList<>();
    private final ArrayList<Boolean> mOwnedProductIsSubscription = new ArrayList<>();
    /**
     * Price types whose owned-purchase queries are still running; obtainPurchases removes a type
     * after its last page and closes the session once the list is empty.
     */
    private final ArrayList<Integer> mOwnedProductTypeRequestQueue = new ArrayList<>();
	
	//--------------------------------------------------------------------------
    // Implementation of methods
    //--------------------------------------------------------------------------
    
	@Override
	public void init(CompleteListener cListener) {

		// Cleared first, so a repeated init reports purchasing as unsupported until the new check
		// succeeds.
		mSupported = false;
		mCompleteListener = cListener;
		
        try
        {
            // Without an activity no client can be created; initialization still completes, with
            // purchasing left unsupported.
            final AMTActivity activity = AMTActivity.get();
            if (activity == null)
            {
            	mCompleteListener.onInitializationComplete();
                return;
            }
            
            // The environment check is asynchronous: init returns at once and the listener is
            // called later from one of these callbacks.
            Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();            
            task.addOnSuccessListener(result -> {
                mSupported = true;
                mCompleteListener.onInitializationComplete();
            }).addOnFailureListener(e -> {
                AMTActivity.log(TAG, "Iap purchase env is not ready: " + e.getLocalizedMessage());
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException)e).getStatus();
                    // Only a not-logged-in error that has a resolution launches the sign-in flow;
                    // completion is then deferred to onActivityResult with
                    // REQUEST_HMS_RESOLVE_ERROR.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQUEST_HMS_RESOLVE_ERROR);
                                return;
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    }
                    // Any other API error completes initialization with purchasing left
                    // unsupported.
                    mCompleteListener.onInitializationComplete();
                }
            });
            
            // Returning here skips the completion call below, which runs only when setup threw.
            return;
        }
        catch (Exception e)
        {
            AMTActivity.log(TAG, "Exception was thrown while setting up In-app Billing: " + e.getLocalizedMessage());
            AMTRoot.showMessageBox("Warning", "Purchasing not supported", 0);
        }
        
		// Report the failed configuration through the callback
        mCompleteListener.onInitializationComplete();
		
	}


	@Override
	public void destroy() {
		
		// Resets session state and pending records without calling the listener; the
		// requested-product lists and the owned-purchase cache are kept.
		mMode = Mode.None;
		mProductId = null;
		mItemName = null;
		mFinishCallbackAddress = 0;
		
		mPurchasingProductsData.clear();
		mPurchasingItemsData.clear();
		mPurchasingReceiptsData.clear();
		mPurchasingStatesData.clear();
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
			
			// With no returned intent the listener is not called from here.
			if (data == null) { 
				return;
			}
			
			// The parsed code is not examined: any returned intent marks purchasing as supported.
			IapClientHelper.parseRespCodeFromIntent(data);
			
			mSupported = true;
			mCompleteListener.onInitializationComplete();
			
		} else if (requestCode == REQ_CODE_PMSPAY) {
			
			// The defaults describe a failed purchase. A cancel, a failure, an unhandled return
			// code or a missing intent all reach applyPurchase with success false and an empty
			// signature and data.
			boolean success = false;
			String signature = "";
			String data_str = "";
			
			if (data != null) {
				
				PurchaseResultInfo result = Iap.getIapClient(AMTActivity.get()).parsePurchaseResultInfoFromIntent(data);
				switch (result.getReturnCode()) {
					// Cancel and failure both fall through to record one CANCELED entry.
					case OrderStatusCode.ORDER_STATE_CANCEL:
						break;
			        case OrderStatusCode.ORDER_STATE_FAILED:
				        break;
				        // If the user has already paid but has not delivered goods, call the query API of the Order interface to check the order status.
			        case OrderStatusCode.ORDER_PRODUCT_OWNED:
			        	// Already owned: rather than reporting now, the owned purchases of the
			        	// same price type are queried and recorded. The queue holds only this
			        	// type, so obtainPurchases closes the session after the last page.
			        	int priceType = 0;
			        	if(mIsPurchasingSubscription) {
			        		priceType = 2;
			        	}
			        	mOwnedProductTypeRequestQueue.clear();
			        	mOwnedProductTypeRequestQueue.add(priceType);
			            obtainPurchases(priceType, null);
			            // Returning skips closeSession here, because the query's callbacks close
			            // the session instead.
			            return;
			        case OrderStatusCode.ORDER_STATE_SUCCESS:
			        	// The signature becomes the record's receipt, and the purchase data goes
			        	// into the owned cache for later consumption.
			        	signature = result.getInAppDataSignature();
			        	data_str = result.getInAppPurchaseData();
			        	success = true;
			        	break;
			    }
			}
			
			// mProductId is the id that startSession stored for this purchase; closeSession then
			// delivers this single record to the listener.
			applyPurchase(success, mProductId, mIsPurchasingSubscription, signature, data_str);
			closeSession();
			
		}
		
	}


	@Override
	public void onStart(AMTActivity amtActivity) {
		// ignore
	}


	@Override
	public void onPause() {
		// ignore
	}


	@Override
	public void onResume() {
		// ignore
	}


	@Override
	public void onStop() {
		// ignore
	}


	@Override
	public boolean isBusy() {
		// Busy from a successful startSession until closeSession; no second session can start in
		// between.
		return mMode != Mode.None;
	}


	@Override
	public boolean isSubscriptionSupported() {
		return mIsSubscriptionSupported;
	}


	@Override
	public boolean isSubscriptionUpdateSupported() {
		return mIsSubscriptionUpdateSupported;
	}


	@Override
	public boolean requestProductInfo(String[] productIds,
			String[] subscriptionIds, long finishCallbackAddress) {
		
		// A rejected session has already reported an empty result through the listener inside
		// startSession.
		if (!startSession(Mode.GetProductInfo, finishCallbackAddress, null, null))
            return false;
		
		
		// Keyed by price type, which requestProductInfoImpl sends with each request; here the
		// product ids go under type 0.
		final HashMap<Integer, String[]> productsToRequest = new HashMap<>();
        productsToRequest.put(0, productIds);
		
		requestProductInfoImpl(productsToRequest);
		return true;
		
	}
	
	/**
	 * Handles one map entry per call: it removes a key, requests that type's products, and calls
	 * itself again from either task callback, so the session closes only when the map is empty.
	 * The mode check stops the chain if the session has already ended.
	 */
	private void requestProductInfoImpl(final HashMap<Integer, String[]> productsToRequest)
	{
		if (mMode != Mode.GetProductInfo) {
			return;
		}
		
		try
		{
			// Take next list of products to request
			Integer requestingType = -1;
			// Sentinel: an empty map leaves requestingType at -1, which the check below treats as
			// done.
			String[] requestingProducts = new String[0];
			
			Set<Integer> keys = productsToRequest.keySet();
			// Takes whichever key the HashMap yields first, because the order of types does not
			// matter to the results.
			for (Integer key : keys) {
				requestingType = key;
				requestingProducts = productsToRequest.get(key);
				break;
			}
			
			if (keys != null && requestingType != null)
			{
				productsToRequest.remove(requestingType);
			}
			
			// Approve final result
			if (requestingType == null || requestingType < 0)
			{
				// Example: for the map {0: [a, b]} the first call removes key 0 and requests a and
				// b. The callback's recursive call then finds the map empty, keeps -1, and closes
				// the session here with the collected lists.
				closeSession();
				return;
			}
			
			// Request details of products
			final ArrayList<String> productIds = new ArrayList<>();
			// A null product array makes addAll throw, and the catch below then closes the
			// session.
			Collections.addAll(productIds, requestingProducts);
			
			ProductInfoReq req = new ProductInfoReq();
            req.setPriceType(requestingType);
            req.setProductIds(productIds);
            IapClient client = Iap.getIapClient(AMTActivity.get());
            Task<ProductInfoResult> task = client.obtainProductInfo(req);
            // Each returned product adds one entry to all four parallel lists, which keeps their
            // indices aligned.
            task.addOnSuccessListener(result -> {
                try {
                	List<ProductInfo> productList = result.getProductInfoList();
                    if (productList != null) {
                        for (ProductInfo product : productList) {
                        	mProductsRequestedSkus.add(product.getProductId());
                        	mProductsRequestedTitles.add(product.getProductName());
                        	mProductsRequestedPrices.add(product.getPrice());
                        	boolean isOwnedSubscription = false;
                        	// For price type 2, owned is true when the id is in the owned cache,
                        	// which holds only unconsumed entries from earlier purchase, restore
                        	// or collect results.
                        	if(product.getPriceType() == 2) {
                        		isOwnedSubscription = mOwnedProductIds.contains(product.getProductId());
                        	}
                        	mProductsRequestedOwnedSubscriptions.add(isOwnedSubscription);
                        }
                    }
                } catch (Exception e) {
                	// A parsing failure keeps what was appended before it and still moves on to
                	// the next type.
                	AMTActivity.log(TAG, "Fail to parse requested products info, exception: " + e.getLocalizedMessage());
                }
                
                // Request next products if we have
                requestProductInfoImpl(productsToRequest);
            }).addOnFailureListener(e -> {
            	// A failed request also continues the chain, so the session closes with whatever
            	// was gathered.
            	AMTActivity.log(TAG, "Fail to obtain products info, exception: " + e.getLocalizedMessage());
            	requestProductInfoImpl(productsToRequest);
            });
			
		}
		catch (Exception e)
		{
			// A synchronous failure closes the session at once, reporting the lists as they stand.
			AMTActivity.log(TAG, "Fail to request products info, exception: " + e.getLocalizedMessage());
			closeSession();
		}
		
	}


	@Override
	public boolean consumePurchase(final String productId,
			final String randomId, final long callbackAddress) {
		
		// Every check runs and logs its own reason before the decision is made.
		boolean result = true;
		
		if (!mSupported)
        {
            AMTActivity.log(TAG, "Couldn't consume product, purchasing not supported!");
            result = false;
        }
        if (callbackAddress == 0)
        {
            AMTActivity.log(TAG, "Couldn't consume product, invalid callback address!");
            result = false;
        }
        if (AMTActivity.get() == null)
        {
            AMTActivity.log(TAG, "Couldn't consume product, activity not exists!");
            result = false;
        }
        
        
		// Without a listener nothing can be reported, so this is the only path that returns false.
		if (mCompleteListener == null)
		{
            AMTActivity.log(TAG, "Fail to call callback. Complete listener does not exists!");
			return false;
		}
		
		
		if (result)
		{
			if (!consumePurchaseImpl(productId, randomId, callbackAddress))
				result = false;
		}
		
		// Failure is reported through the callback
		if (!result)
		{
			// Failure is reported synchronously here; success is reported later from the consume
			// task's callbacks.
			mCompleteListener.onPurchaseConsumed(productId, false, randomId, callbackAddress);
		}
		
		
		// The return value therefore means only that the outcome was or will be reported.
		return true;
		
	}
	
	/**
	 * Returns false when no consume request could be issued. Once the request is issued, the
	 * listener receives the result asynchronously.
	 */
	private boolean consumePurchaseImpl(final String productId,
			final String randomId, final long callbackAddress) {
		
		try
		{
			// applyPurchase appends on every success, so the same id can appear more than once;
			// only the first match is taken and removed.
			int findIndex = mOwnedProductIds.indexOf(productId);
			if (findIndex < 0) {
				return false;
			}
			String data = mOwnedProductInAppData.get(findIndex);
			boolean isSubscription = mOwnedProductIsSubscription.get(findIndex);
			
			// Removed before the subscription check and the server call, so the cached entry is
			// gone even if consumption fails.
			mOwnedProductIds.remove(findIndex);
			mOwnedProductInAppData.remove(findIndex);
			mOwnedProductIsSubscription.remove(findIndex);
			
			// Subscription entries are not consumed; the caller reports this as a failed
			// consumption.
			if (isSubscription) {
                return false;
            }
			
            // The stored purchase data is parsed to get the token; parse errors land in the catch
            // below.
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
            String purchaseToken = inAppPurchaseData.getPurchaseToken();
            
            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
            req.setPurchaseToken(purchaseToken);
            
            Task<ConsumeOwnedPurchaseResult> task =
                    Iap.getIapClient(AMTActivity.get()).consumeOwnedPurchase(req);
            task.addOnSuccessListener(consumeResult -> {
            	// Call the callback
            	mCompleteListener.onPurchaseConsumed(productId, true, randomId, callbackAddress);
            }).addOnFailureListener(e -> {
            	AMTActivity.log(TAG, "Consume failed for product " + productId + ", exception: " + e.getLocalizedMessage());
            	mCompleteListener.onPurchaseConsumed(productId, false, randomId, callbackAddress);
            });
			
            return true;
		}
		catch (Exception e)
		{
			AMTActivity.log(TAG, "Fail to consume purchase " + productId + ", exception: " + e.getLocalizedMessage());
			return false;
		}
		
	}


	@Override
	public boolean startPurchase(String productId, String randomId,
			long callbackAddress) {
		// randomId becomes both the developer payload and the session's item name.
		return startPurchaseImpl(productId, randomId, "", callbackAddress, false);
	}


	@Override
	public boolean restorePurchases(long finishCallbackAddress) {
		
		if (!startSession(Mode.Restore, finishCallbackAddress, null, null))
            return false;
		
		// Queues price type 0 only. Each queued type is queried, and obtainPurchases closes the
		// session when the queue drains.
		mOwnedProductTypeRequestQueue.add(0);
        
        boolean requestedPurchases = false;
        for (Integer requestingType : mOwnedProductTypeRequestQueue)
        {
        	if (obtainPurchases(requestingType, null))
        		requestedPurchases = true;
        }
		
        // If we didn't requested any products, then cancel session to prevent infinity processing
        if (!requestedPurchases)
        	closeSession();
        
        return true;
	}


	@Override
	public boolean startSubscribe(String productId, String oldSubscriptionId,
			String randomId, long callbackAddress) {
		return startPurchaseImpl(productId, randomId, oldSubscriptionId, callbackAddress, true);
	}


	@Override
	public boolean collectForgotten(long finishCallbackAddress) {
		
		if (!startSession(Mode.CollectForgotten, finishCallbackAddress, null, null))
            return false;
		
		// Same flow as restorePurchases, but in this mode applyPurchase records successes as
		// PURCHASED instead of RESTORED.
		mOwnedProductTypeRequestQueue.add(0);
        
        boolean requestedPurchases = false;
        for (Integer requestingType : mOwnedProductTypeRequestQueue)
        {
        	if (obtainPurchases(requestingType, null))
        		requestedPurchases = true;
        }
		
        // If we didn't requested any products, then cancel session to prevent infinity processing
        if (!requestedPurchases)
        	closeSession();
        
        return true;
	}

    /**
     * payLoad is both the developer payload sent with the order and the item name stored by
     * startSession, so this product's record carries it back.
     */
    boolean startPurchaseImpl(final String productId, final String payLoad, String oldSubscriptionId, final long callbackAddress, boolean isSubscription)
	{
		if (!startSession(Mode.Purchase, callbackAddress, productId, payLoad))
            return false;
		
		mIsPurchasingSubscription = isSubscription;
        
        try
        {
        	PurchaseIntentReq req = new PurchaseIntentReq();
        	req.setProductId(productId);
        	int priceType = 0;
        	// Example: a subscription sends price type 2 and a one-time product sends 0;
        	// onActivityResult repeats this mapping for the ORDER_PRODUCT_OWNED query.
        	if(mIsPurchasingSubscription) {
        		priceType = 2;
        	}
        	req.setPriceType(priceType);
        	req.setDeveloperPayload(payLoad);
        	
            final Activity activity = AMTActivity.get();
            
            Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
            // Success only means a payment screen can be shown; the result arrives later in
            // onActivityResult with REQ_CODE_PMSPAY, which closes the session.
            task.addOnSuccessListener(result -> {
            	// Pending intent returned successfully.
            	Status status = result.getStatus();
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, REQ_CODE_PMSPAY);
                    } catch (IntentSender.SendIntentException exp) {
                		closeSession();
                    }
                } else {
                	// With no resolution there is no screen to show, so the session closes with no
                	// records and the listener gets empty arrays.
                	closeSession();
                }
            }).addOnFailureListener(e -> {
            	AMTActivity.log(TAG, "Purchase for '" + productId + "' failed, exception: " + e.getLocalizedMessage());
        		closeSession();
            });
        }
        catch (Exception e)
        {
        	AMTActivity.log(TAG, "Fail to start purchase for '" + productId + "', exception occured: " + e.getLocalizedMessage());
			closeSession();
        }
        
        // Returns true even though the asynchronous request may still fail, because that failure
        // is reported through closeSession.
        return true;
	}


	@Override
	public boolean openSubscriptionSettings() {
		// ignore
		return false;
	}

    /**
     * Requests one page of owned purchases for the price type. On success each item is recorded,
     * and a non-empty continuation token chains the next page. Returns false only if the request
     * could not be issued.
     */
    public boolean obtainPurchases(final Integer requestingType, String continuationToken)
	{
		try
		{
			OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
			ownedPurchasesReq.setPriceType(requestingType);
			if(continuationToken != null) {
				ownedPurchasesReq.setContinuationToken(continuationToken);
			}
			IapClient client = Iap.getIapClient(AMTActivity.get());
			Task<OwnedPurchasesResult> task = client.obtainOwnedPurchases(ownedPurchasesReq);
			task.addOnSuccessListener(result -> {
			    List<String> itemList = result.getItemList();
			    List<String> purchaseDataList = result.getInAppPurchaseDataList();
			    List<String> purchaseSignatureList = result.getInAppSignature();
			    // The three lists are read by the same index, so item i, its purchase data and its
			    // signature belong together.
			    for(int i = 0; i < itemList.size(); i++) {
			    	String productId = itemList.get(i);
			    	String purchaseData = purchaseDataList.get(i);
			    	String purchaseSignature = purchaseSignatureList.get(i);
			    	// Type 2 entries are cached as subscriptions, and consumePurchaseImpl refuses
			    	// to consume them.
			    	applyPurchase(true, productId, requestingType == 2, purchaseSignature, purchaseData);
			    }
			    String nextToken = result.getContinuationToken();
			    boolean requestNext = false;
			    if (nextToken != null && !nextToken.isEmpty()) {
    				// If the next page cannot be requested, this type is treated as finished
    				// below.
    				requestNext = obtainPurchases(requestingType, nextToken);
			    }
			    if (!requestNext) {
				    // requestingType is an Integer, so this calls remove(Object) and drops the
				    // first equal value rather than the element at that index.
				    mOwnedProductTypeRequestQueue.remove(requestingType);
				    if (mOwnedProductTypeRequestQueue.isEmpty())
				    	closeSession();
			    }
			}).addOnFailureListener(e -> {
				AMTActivity.log(TAG, "Fail to obtain purchases, exception: " + e.getLocalizedMessage());
				// A failure closes the session at once with the records gathered so far.
				closeSession();
			});	
		}
		catch (Exception e)
		{
			AMTActivity.log(TAG, "Fail to obtain purchases, exception: " + e.getLocalizedMessage());
            return false;
		}
		return true;
	}

    /**
     * Appends one record to the session lists and, on success, one entry to the owned cache.
     */
    private void applyPurchase(boolean success, String productId, boolean isSubscription, String signature, String madePayload)
	{
		String itemName = "";
		// Example: purchasing "coins" with payload "r1" gives a "coins" record the name "r1",
		// while other ids from an owned query get an empty name.
		if (mProductId != null && mItemName != null && mProductId.equals(productId))
			itemName = mItemName;
		
		// On success, Restore mode records RESTORED and Purchase and CollectForgotten modes record
		// PURCHASED; a failure is always CANCELED.
		final PurchaseState state = success ? (mMode == Mode.Restore ? PurchaseState.RESTORED : PurchaseState.PURCHASED) : PurchaseState.CANCELED;
		
		mPurchasingProductsData.add(productId);
		mPurchasingStatesData.add(state);
		mPurchasingItemsData.add(itemName);
		// The signature's bytes serve as the receipt, using the platform default charset; a failed
		// purchase passes an empty signature and so gets an empty array.
		mPurchasingReceiptsData.add(signature.getBytes());
		
		if (success)
		{
			mOwnedProductIds.add(productId);
			mOwnedProductInAppData.add(madePayload);
			mOwnedProductIsSubscription.add(isSubscription);
		}
				
	}
    
    /**
     * Runs every check and logs each failure. On failure it reports an empty or canceled result
     * straight to the listener and returns false, so callers only need to return.
     */
    boolean startSession(Mode mode, long finishCallbackAddress, String productId, String itemName) {
        
		AMTActivity.log(TAG, "Starting session for mode '" + mode + "'" + (productId != null ? " and product '" + productId + "'" : ""));
		
		boolean result = true;
    	
    	if (!mSupported)
    	{
    		AMTActivity.log(TAG, "Couldn't start session, purchasing not supported!");
			result = false;
		}
    	if (isBusy())
    	{
    		AMTActivity.log(TAG, "Couldn't start session, because purchase manager is busy! Mode: " + mMode);
			result = false;
		}
    	// Of the Mode values, only None fails this check.
    	if (mode != Mode.Purchase && mode != Mode.Restore && mode != Mode.GetProductInfo && mode != Mode.CollectForgotten)
    	{
    		AMTActivity.log(TAG, "Couldn't start session, invalid mode!");
			result = false;
		}
    	if (finishCallbackAddress == 0)
    	{
    		AMTActivity.log(TAG, "Couldn't start session, invalid callback address!");
			result = false;
		}
    	// A purchase needs a non-empty product id and a non-null item name; an empty item name is
    	// accepted.
    	if (mode == Mode.Purchase && (productId == null || productId.equals("") || itemName == null))
    	{
			AMTActivity.log(TAG, "Invalid params for purchasing!");
    		result = false;
    	}
    	
    	
    	// Error of parameters, call callback about it
    	if (!result)
    	{
    		if (mCompleteListener != null)
    		{
    			if (mode == Mode.Purchase)
			   	{
    				// With both values present, the failure is reported as one CANCELED record
    				// with an empty receipt; otherwise the listener gets empty arrays.
    				if (productId != null && itemName != null)
    					mCompleteListener.onPurchaseFinish(new String[] { productId }, new PurchaseState[] { PurchaseState.CANCELED }, new String[] { itemName }, new byte[][] { new byte[] { } }, finishCallbackAddress);
			    	else
			    		mCompleteListener.onPurchaseFinish(new String[] { }, new PurchaseState[] { }, new String[] { }, new byte[][] { }, finishCallbackAddress);
			   	}
		    	else if (mode == Mode.CollectForgotten || mode == Mode.Restore)
		    	{
		    		mCompleteListener.onPurchaseFinish(new String[] { }, new PurchaseState[] { }, new String[] { }, new byte[][] { }, finishCallbackAddress);
		    	}
		    	else if (mode == Mode.GetProductInfo)
		    	{
		    		mCompleteListener.onRequestProductInfoFinish(new String[] { }, new String[] { }, new String[] { }, new boolean[] { }, finishCallbackAddress);
		    	}
		    	else
		    		AMTActivity.log(TAG, "Fail to call callback. Unknown mode: " + mode);
    		}
    		else
    			AMTActivity.log(TAG, "Fail to call callback. Complete listener does not exists!");
			return false;
    	}
    	
		
		// Save process information
		this.mMode = mode;
		// Saved, together with the mode, only after every check passes, so a rejected request
		// leaves a running session untouched.
		this.mFinishCallbackAddress = finishCallbackAddress;
		this.mProductId = productId;
		this.mItemName = itemName;
		
		return true;
	}
	
	/**
	 * Reports the collected results in the form the mode requires, then clears all session data
	 * and returns to None; the owned cache survives.
	 */
	private void closeSession() {
		
		try
		{
			if (mCompleteListener != null)
			{
		    	if (mMode == Mode.Purchase || mMode == Mode.Restore || mMode == Mode.CollectForgotten)
		    	{
		    		// Sizing the receipt array to the list size lets toArray fill it in place with
		    		// the stored byte arrays.
		    		mCompleteListener.onPurchaseFinish(mPurchasingProductsData.toArray(new String[0]), mPurchasingStatesData.toArray(new PurchaseState[0]), mPurchasingItemsData.toArray(new String[0]), mPurchasingReceiptsData.toArray(new byte[mPurchasingReceiptsData.size()][]), mFinishCallbackAddress);
		    	}
		    	else if (mMode == Mode.GetProductInfo)
		    	{
		    		// Unboxed by hand because the callback takes a primitive boolean array.
		    		boolean[] isOwned = new boolean[mProductsRequestedOwnedSubscriptions.size()];
		    		for (int i = 0; i < mProductsRequestedOwnedSubscriptions.size(); i++) {
		    			isOwned[i] = mProductsRequestedOwnedSubscriptions.get(i);
		    		}
		    		mCompleteListener.onRequestProductInfoFinish(mProductsRequestedSkus.toArray(new String[0]), mProductsRequestedTitles.toArray(new String[0]), mProductsRequestedPrices.toArray(new String[0]), isOwned, mFinishCallbackAddress);
		    	}
			}
		}
		catch (Exception e)
		{
			// Listener exceptions are only logged, so the reset below still runs and the manager
			// does not stay busy.
			e.printStackTrace();
			AMTActivity.log(TAG, "Exception '" + e.getLocalizedMessage() + "' was thrown while call complete listener!");
		}
		
		
		mProductsRequestedSkus.clear();
		mProductsRequestedTitles.clear();
		mProductsRequestedPrices.clear();
		mProductsRequestedOwnedSubscriptions.clear();
		
		mPurchasingProductsData.clear();
		mPurchasingStatesData.clear();
		mPurchasingItemsData.clear();
		mPurchasingReceiptsData.clear();
		
		mFinishCallbackAddress = 0;
		mProductId = null;
		mItemName = null;
		
    	// The mode is reset last, so isBusy stays true until every list has been cleared.
    	mMode = Mode.None;
		
	}

	
}
