/*
 * Wraps the billing implementation supplied by AMTActivity, passing lifecycle events and purchase
 * requests to it. Its result callbacks are sent to AMTRoot through runInGameThread. With no
 * implementation, requests do nothing, the capability queries return false, and the init callback
 * runs at once inside the constructor. The callback given to the constructor runs once, either
 * then or on the first onInitializationComplete.
 */
package com.evriren.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.evriren.AMTActivity;
import com.evriren.AMTRoot;

public class PurchaseCenter implements PurchaseCenter_impl_base.CompleteListener {
	/**
	 * Null when there is no activity or the activity supplies no implementation; every method
	 * checks this before forwarding.
	 */
	private PurchaseCenter_impl_base mPurchaseObserver = null;
	private Runnable mInitializationFinishCallback = null;
	
	protected final static String TAG = "amt_Bil";
	
	public PurchaseCenter(Runnable initFinishCallback) {
		AMTActivity activity = AMTActivity.get();
		
		if (activity!=null) {
			mPurchaseObserver = activity.getPurchaseObserverImpl();
		}
		
		if (mPurchaseObserver != null) {
			// Stored before init(this) so that an implementation that completes during init still
			// finds the callback to run.
			mInitializationFinishCallback = initFinishCallback;
			mPurchaseObserver.init(this);
			
			// The object may be built after the activity has already started or resumed, so those
			// calls are repeated here or the implementation would miss them.
			if (activity!=null) {
				if (activity.isStarted()) {
					mPurchaseObserver.onStart(activity);
				}
				
				if (activity.isActivated()) {
					mPurchaseObserver.onResume();
				}
			}
		} else {
			// Without billing, the caller is told initialization finished synchronously, before
			// the constructor returns.
			if (initFinishCallback!=null) {
				initFinishCallback.run();
			}
		}
	}
	
	//===================== Basic functional
	public void destroy() {
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.destroy();
		}
	}
	
	public void onStart(AMTActivity activity) {
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.onStart(activity);
		}
	}
	
	public void onStop() {
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.onStop();
		}
	}
	
	public void onResume() {
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.onResume();
		}
	}
		
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseObserver != null) {
			mPurchaseObserver.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	//===================== User activity (interactions) functions

	public static final int DIALOG_CANNOT_CONNECT_ID = 1;
	public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    /**
     * Builds a non-cancelable warning dialog from string resource ids; the OK button has no
     * listener, so it only closes the dialog.
     */
    public static Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AMTActivity.get());
		builder.setTitle(titleId);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setMessage(messageId);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
    
	public void requestProductInfo(final String[] skus, final String[] skuTypes, final long id) {
		if (mPurchaseObserver!=null) {
			// The implementation's boolean result is discarded; callers learn the outcome only
			// through the callbacks below.
			mPurchaseObserver.requestProductInfo(skus, skuTypes, id);
		}
	}
	public void startPurchase(final String skuId, final String skuType, final long id) {
		
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.startPurchase(skuId, skuType, id);
		}
	}
	public void consumePurchase(final String skuId, final String token, final long id) {
		
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.consumePurchase(skuId, token,  id);
		}
	}
	public void restorePurchases(final long id) {
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.restorePurchases(id);
		}
	}

	public void startSubscribe(final String skuId, final String oldSkuId, final String skuType, final long id) {
		
		if (mPurchaseObserver!=null) {
			// oldSkuId is passed through unchanged for the implementation to interpret.
			mPurchaseObserver.startSubscribe(skuId, oldSkuId, skuType, id);
		}
	}

	public void collectForgotten(final long id) {
		
		if (mPurchaseObserver!=null) {
			mPurchaseObserver.collectForgotten(id);
		}
	}

	//=============== Callbacks from implementations
	@Override
	public void onInitializationComplete() {
		if (mInitializationFinishCallback!=null) {
			// Cleared after running, so later completion calls do nothing and the callback runs at
			// most once.
			mInitializationFinishCallback.run();
			mInitializationFinishCallback = null;
		}
	}

	@Override
	public void onRequestProductInfoFinish(
			final String[] products,
			final String[] titles,
			final String[] prices,
			final boolean[] owns,
			final long finishCallbackAddress) {

		AMTActivity activity = AMTActivity.get();
		// Without an activity the result is dropped; otherwise AMTRoot is called on the game
		// thread, not the caller's thread.
		if (activity!=null) {
			activity.runInGameThread(new Runnable() {
				@Override
				public void run() {
					AMTRoot.onPurchaseRequestProductInfoFinish(products, titles, prices, owns, finishCallbackAddress);
				}
			});
		}
	}

	@Override
	public void onPurchaseFinish(
			final String[] products,
			final PurchaseCenter_impl_base.PurchaseState[] states,
			final String[] data,
			final byte[][] signatures,
			final long finishCallbackAddress) {

		// Converted on the caller's thread before posting; for example, states [PURCHASED,
		// CANCELED, RESTORED] become [1, 0, 2]. A null states array throws here.
		final int[] jstatuses = new int[states.length];
		for (int i=0; i<states.length; ++i) {
			jstatuses[i] = (states[i]== PurchaseCenter_impl_base.PurchaseState.PURCHASED) ? 1 :
				((states[i]== PurchaseCenter_impl_base.PurchaseState.RESTORED) ? 2 : 0);
		}

		AMTActivity activity = AMTActivity.get();
		if (activity==null) {
			return;
		}
		activity.runInGameThread(new Runnable() {
			@Override
			public void run() {
				AMTRoot.onPurchaseFinish(products, jstatuses, data, signatures, finishCallbackAddress);
			}
		});
	}

	@Override
	public void onPurchaseConsumed(
			final String product,
			final boolean status,
			final String reason,
			final long finishCallbackAddress) {

		AMTActivity activity = AMTActivity.get();
		if (activity==null) {
			return;
		}
		activity.runInGameThread(new Runnable() {
			@Override
			public void run() {
				AMTRoot.onPurchaseConsumed(product, status, reason, finishCallbackAddress);
			}
		});
	}

	//=============== Additional functionality
	public boolean isSubscriptionSupported() {
		// Reports false rather than failing when no billing implementation exists; the next two
		// methods do the same.
		if (mPurchaseObserver==null) {
			return false;
		}

		return mPurchaseObserver.isSubscriptionSupported();
	}

	public boolean isSubscriptionUpdateSupported() {
		if (mPurchaseObserver==null) {
			return false;
		}

		return mPurchaseObserver.isSubscriptionUpdateSupported();
	}

	public boolean openSubscriptionSettings() {
		if (mPurchaseObserver==null) {
			return false;
		}

		return mPurchaseObserver.openSubscriptionSettings();
	}
}
