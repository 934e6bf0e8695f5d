/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.support.account.result;

/** A HUAWEI ID; the stand-in also carries the game's old player id, null where it has none. */
public class AuthAccount {
    private final String mDisplayName;
    private final String mOpenId;
    private final String mPlayerId;

    public AuthAccount(String displayName, String openId, String playerId) {
        mDisplayName = displayName;
        mOpenId = openId;
        mPlayerId = playerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
