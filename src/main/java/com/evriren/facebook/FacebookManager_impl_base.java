/*
 * Facebook backend contract: AMTActivity forwards lifecycle calls and activity results to it; the
 * long arguments are callback addresses.
 */
package com.evriren.facebook;

import android.content.Intent;

public interface FacebookManager_impl_base {
	void onStart();
	void onPause();
	void onResume();
	void onStop();
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void doLogin(long nCompleteCallbackAddress);
	void doLogout(long nCompleteCallbackAddress);
	void doShare(String contentUrl, String shareMessage, long nCompleteCallbackAddress);
}
