/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountStore;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

/** The player of the signed-in account. */
public class PlayersClient {
    static final int PLAYER_UNAVAILABLE = 7002;

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        final AuthAccount account = AccountStore.getSignedIn();
        if (account == null || (isRequirePlayerId && account.getPlayerId() == null)) {
            return Task.forException(new ApiException(new Status(PLAYER_UNAVAILABLE, null)));
        }
        return Task.forResult(new Player(isRequirePlayerId ? account.getPlayerId() : null, account.getOpenId()));
    }
}
