/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.jos.games.player;

public class Player {
    private final String mPlayerId;
    private final String mOpenId;

    public Player(String playerId, String openId) {
        mPlayerId = playerId;
        mOpenId = openId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
