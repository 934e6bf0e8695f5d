/*
 * Sends analytics calls to an array of IAnalytics implementations and crash-report data to one
 * ICrashlytics implementation, both obtained from AMTActivity. init must run first: before it, the
 * array is empty and the crash implementation is null, so every call does nothing. Calls that take
 * an int type convert it with IAnalytics.Type.fromInt and reach only the implementation whose
 * getType matches.
 */
package com.evriren.analytics;

import com.evriren.AMTActivity;

public class AnalyticsCenter {
	private final String TAG = "AnalyticsCenter";
	private IAnalytics[] mAnalyticsImpls = new IAnalytics[0];
	private ICrashlytics mCrashlyticsImpl = null;

	public void init() {
		try {
			AMTActivity activity = AMTActivity.get();

			// Nothing is set up when there is no activity or debug mode is on; home builds skip
			// analytics but still set up crash reporting.
			if ((activity != null) && !activity.getDebug()) {
				if (!activity.getHomeBuild()) {
					final IAnalytics analyticsImpls[] = activity.getAnalyticsImpls();
					if (analyticsImpls != null) {
						// A null array from the activity leaves the empty array in place, so the
						// loops here and in other methods never meet null.
						mAnalyticsImpls = analyticsImpls;
					}
					for (IAnalytics analytics : mAnalyticsImpls) {
						analytics.init();
					}
				}

				mCrashlyticsImpl = activity.getCrashlyticsImpl();
				if (mCrashlyticsImpl != null) {
					mCrashlyticsImpl.init();
				}
			}
		} catch (Exception e) {
			// An exception keeps whatever was assigned before it; for example, if an analytics
			// init throws, crash reporting is never set up.
			AMTActivity.log(TAG, "ERROR: "+e.toString());
		}
	}

	/**
	 * Unlike init, these loops have no try/catch, so an exception from one implementation stops
	 * the remaining ones.
	 */
	public void onResume() {
		for (IAnalytics a : mAnalyticsImpls) {
			a.onResume();
		}
	}
	public void onPause() {
		for (IAnalytics a : mAnalyticsImpls) {
			a.onPause();
		}
	}

	public void logEvent(int type, String event, String json) {
		// An unknown type is dropped silently: 7 becomes Num, and unless some implementation
		// reports Num, _getImplByType returns null.
		final IAnalytics.Type t = IAnalytics.Type.fromInt(type);
		final IAnalytics i = _getImplByType(t);
		if (i != null) {
			i.logEvent(event, json);
		}
	}

	public void logPurchase( int type,
			String item_id,
			String item_name,
			double amount,
			String currency_code,
			String transaction_id) {
		final IAnalytics.Type t = IAnalytics.Type.fromInt(type);
		final IAnalytics i = _getImplByType(t);
		if (i != null) {
			i.logPurchase(item_id, item_name, amount, currency_code, transaction_id);
		}
	}

	public void setCustomParam(int type, String key, String value) {
		final IAnalytics.Type t = IAnalytics.Type.fromInt(type);
		final IAnalytics i = _getImplByType(t);
		if (i != null) {
			i.setCustomParam(key, value);
		}
	}

	/**
	 * Returns the first match only, so if two implementations report the same type, the second
	 * never receives per-type calls.
	 */
	IAnalytics _getImplByType(IAnalytics.Type type) {
		for (IAnalytics i : mAnalyticsImpls) {
			if (i.getType() == type) {
				return i;
			}
		}
		return null;
	}

	public void setCrashlyticsParams(String params) {
		try {
			if (mCrashlyticsImpl != null) {
				mCrashlyticsImpl.setParams(params);
			}
		} catch (Exception e) {
			AMTActivity.log(TAG, "ERROR: "+e.toString());
		}
	}

	public void logCrashlyticsMessage(String message) {
		try {
			if (mCrashlyticsImpl != null) {
				mCrashlyticsImpl.logMessage(message);
			}
		} catch (Exception e) {
			AMTActivity.log(TAG, "ERROR: "+e.toString());
		}
	}
}
