/*
 * Holds the callback type that delivers the advertising id.
 */
package com.evriren.game_center;

public class GameCenter
{
    public interface AdvertisingIdListener
    {
        void onGotAdvertisingId(String advertisingId);
    }
}
