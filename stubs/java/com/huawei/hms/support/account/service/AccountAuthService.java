/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountStore;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    static final int SIGN_IN_REQUIRED = 2001;

    /**
     * Succeeds only when AccountStore holds an account, unlike HMS, which asks HMS Core on the
     * device.
     */
    public Task<AuthAccount> silentSignIn() {
        final AuthAccount account = AccountStore.getSignedIn();
        if (account == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED, null)));
        }
        return Task.forResult(account);
    }

    /** The sign-in screen. */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }

    public Task<Void> signOut() {
        AccountStore.signIn(null);
        return Task.forResult(null);
    }
}
