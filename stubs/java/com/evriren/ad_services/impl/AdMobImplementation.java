/* Stand-in for the AdMob backend, which can't be had here. */
package com.evriren.ad_services.impl;

import com.evriren.ad_services.AdServiceType;

public class AdMobImplementation extends AdServiceStandIn {
    @Override
    public AdServiceType getType() {
        return AdServiceType.asAdMob;
    }
}
