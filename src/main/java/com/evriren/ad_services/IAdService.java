/*
 * Declares what an ad provider supplies: checking, loading and showing ads by placement name,
 * showing and hiding banners at a position and size, lifecycle hooks, activity results and
 * listener registration.
 */
package com.evriren.ad_services;

import android.content.Intent;

public interface IAdService {
    void setAdvertisingId(String advertisingId);
    boolean hasAd(String placement);
    void loadVideo(String placement);
    boolean show(String placement);
    boolean showBanner(String placement, int posX, int posY, int width, int height);
    boolean hideBanner(String placement);
    
    AdServiceType getType();
    void destroy();
    
    void onActivityResult(int requestCode, int resultCode, Intent data);
    
    void pause();
    void resume();
    void addAdServiceListener(IAdServiceListener l);
}
