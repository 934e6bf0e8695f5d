/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.support.account;

import android.content.Intent;

import com.huawei.hms.support.account.result.AuthAccount;

/**
 * The account signed in on the device (none at first), and the sign-in screen's result. Only a
 * test's own call signs an account in.
 */
public final class AccountStore {
    private static AuthAccount sSignedIn = null;

    private AccountStore() {
    }

    public static AuthAccount getSignedIn() {
        return sSignedIn;
    }

    public static void signIn(AuthAccount account) {
        sSignedIn = account;
    }

    /** The sign-in screen's result: it carries the account, or nothing when sign-in failed. */
    public static Intent finishSignInScreen(AuthAccount account) {
        final Intent result = new Intent();
        if (account != null) {
            result.putExtra("displayName", account.getDisplayName())
                    .putExtra("openId", account.getOpenId())
                    .putExtra("playerId", account.getPlayerId());
        }
        return result;
    }
}
