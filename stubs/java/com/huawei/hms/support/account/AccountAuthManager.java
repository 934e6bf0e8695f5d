/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /** Reads the sign-in screen's result; an account there is signed in from then on. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("openId")) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        final AuthAccount account = new AuthAccount(data.getStringExtra("displayName"),
                data.getStringExtra("openId"), data.getStringExtra("playerId"));
        AccountStore.signIn(account);
        return Task.forResult(account);
    }
}
