/*
 * Contract for a game-services backend. AMTActivity forwards lifecycle calls and activity results
 * to it and, during onCreate, asks it for the advertising id that then goes to each ad service.
 */
package com.evriren.game_center;

import android.content.Intent;

import com.evriren.AMTActivity;

public interface GameCenter_impl_base
{
    boolean isSupported();

    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestroy(AMTActivity activity);
    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean login();
    boolean silentLogin();
    boolean logout();
    boolean isLoggedIn();
    boolean isUIVisible();

    String getPlayerName();
    String getPlayerId();
    String getPlayerEmail();
    void setLoggedInStatusCallbackAddress(long address);

    boolean showAchievementsUI();
    boolean loadAchievements(long callback);
    boolean updateAchievementProgress(String achievement_id, double percentcomplete, long callback);
    boolean loadData(String key, long callback);
    boolean saveData(byte[] data, String key, long callback);
    boolean showReviewUI();
    boolean showSettingsUI();
    boolean showLeaderboardsUI(String leaderboard_id);
    boolean requestFriends(long callback);
    boolean submitScoreToLeaderboard(long score, String leaderboard_id);

    /**
     * AMTActivity calls this once in onCreate after the ad services exist, and the listener sets
     * the id on each of them.
     */
    void loadAdvertisingId(GameCenter.AdvertisingIdListener listener);
}
