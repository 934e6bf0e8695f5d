/*
 * Declares what a billing implementation must provide for PurchaseCenter: lifecycle hooks, request
 * methods that each carry a long id, capability queries, and a CompleteListener for reporting
 * results. PurchaseCenter calls init with itself as the listener before any onStart or onResume.
 */
package com.evriren.billing;

import android.content.Intent;

import com.evriren.AMTActivity;

public interface PurchaseCenter_impl_base {
	/**
	 * Receives initialization and request results; each result call carries a
	 * finishCallbackAddress that PurchaseCenter passes on to AMTRoot.
	 */
	public interface CompleteListener {
		void onInitializationComplete();

		void onRequestProductInfoFinish(
				String[] products,
				String[] titles,
				String[] prices,
				boolean[] owns,
				long finishCallbackAddress);

		void onPurchaseFinish(
				String[] products,
				PurchaseState[] states,
				String[] data,
				byte[][] signatures,
				long finishCallbackAddress);

		void onPurchaseConsumed(
				String product,
				boolean status,
				String reason,
				long finishCallbackAddress);
	}

	/**
	 * PurchaseCenter turns PURCHASED into 1, RESTORED into 2 and CANCELED into 0 before handing
	 * the states to AMTRoot.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		RESTORED
	}

	void init(CompleteListener listener);
	void destroy();

	void onStart(AMTActivity activity);
	void onStop();

	void onResume();
	void onPause();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	boolean isBusy();

	//requests
	boolean requestProductInfo(final String[] skus, final String[] skuTypes, final long id);
	boolean startPurchase(final String skuId, final String skuType, final long id);
	boolean consumePurchase(final String skuId, final String token, final long id);
	boolean restorePurchases(final long id);
	boolean startSubscribe(final String skuId, final String oldSkuId, final String skuType, final long id);
	boolean collectForgotten(final long id);

	//additional functionality
	boolean isSubscriptionSupported();
	boolean isSubscriptionUpdateSupported();
	boolean openSubscriptionSettings();
}
