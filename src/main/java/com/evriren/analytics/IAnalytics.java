/*
 * Declares one analytics backend, identified by a Type and driven through init, lifecycle, event,
 * purchase and parameter calls.
 */
package com.evriren.analytics;

public interface IAnalytics {
	public enum Type {Firebase, AppsFlyer, Adjust, Facebook, Num;
		/**
		 * Maps 0 to 3 to the four services; any other value, including negatives, gives Num.
		 */
		public static Type fromInt(int i) {
			switch (i) {
			case 0: return Firebase;
			case 1: return AppsFlyer;
			case 2: return Adjust;
			case 3: return Facebook;
			default: return Num;
			}
		}
	};

	Type getType();

	void init();

	void onResume();
	void onPause();

	void logEvent(String event, String json);
	void logPurchase(String item_id, String item_name, double amount, String currency_code, String transaction_id);
	void setCustomParam(String key, String value);
}
