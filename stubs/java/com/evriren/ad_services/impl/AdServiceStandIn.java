/* Stand-in for an ad network that can't be had here: it keeps what the game asks of it and shows nothing. */
package com.evriren.ad_services.impl;

import android.content.Intent;

import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServiceListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A placement counts as loaded after loadVideo, and show uses it up; banners are shown and hidden
 * by placement.
 */
public abstract class AdServiceStandIn implements IAdService {
    private String mAdvertisingId = null;
    private boolean mPaused = false;
    private final Set<String> mLoaded = new HashSet<>();
    private final Set<String> mBanners = new HashSet<>();
    private final List<IAdServiceListener> mListeners = new ArrayList<>();

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void setAdvertisingId(String advertisingId) {
        mAdvertisingId = advertisingId;
    }

    @Override
    public boolean hasAd(String placement) {
        return mLoaded.contains(placement);
    }

    @Override
    public void loadVideo(String placement) {
        mLoaded.add(placement);
    }

    @Override
    public boolean show(String placement) {
        return mLoaded.remove(placement);
    }

    @Override
    public boolean showBanner(String placement, int posX, int posY, int width, int height) {
        return mBanners.add(placement);
    }

    @Override
    public boolean hideBanner(String placement) {
        return mBanners.remove(placement);
    }

    @Override
    public void destroy() {
        mLoaded.clear();
        mBanners.clear();
        mListeners.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }

    @Override
    public void addAdServiceListener(IAdServiceListener l) {
        mListeners.add(l);
    }
}
