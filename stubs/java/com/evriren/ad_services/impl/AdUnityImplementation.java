/* Stand-in for the Unity Ads backend, which can't be had here. */
package com.evriren.ad_services.impl;

import com.evriren.ad_services.AdServiceType;

public class AdUnityImplementation extends AdServiceStandIn {
    @Override
    public AdServiceType getType() {
        return AdServiceType.asUnity;
    }
}
