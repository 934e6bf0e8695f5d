/*
 * Chooses the ad backend for this build: AdMob or Unity, and only when AdServicesHelper reports
 * that type as provided. Every other case yields null, and Tapjoy is never created.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import com.evriren.AMTActivity;
import com.evriren.ad_services.AdServiceType;
import com.evriren.ad_services.AdServicesHelper;
import com.evriren.ad_services.IAdService;
import com.evriren.ad_services.IAdServicesFactory;
import com.evriren.ad_services.impl.AdMobImplementation;
import com.evriren.ad_services.impl.AdUnityImplementation;
import com.evriren.ad_services.tapjoy.Tapjoy_impl_base;

public class AdServicesFactory implements IAdServicesFactory
{

    // This method creates main ads implementation
    @Override
    public IAdService createAdService(AdServiceType aAdServiceType)
    {
        // Null comes back both when the type is not provided and for any type other than the two
        // handled, so callers get null rather than an exception.
        if (AdServicesHelper.isProvided(aAdServiceType))
            switch (aAdServiceType)
            {
                case asAdMob:
                    return new AdMobImplementation();
                case asUnity:
                    return new AdUnityImplementation();
                default:
                    AMTActivity.log("AdServicesFactory", "unhandled ad service type");
                    break;
            }

        return null;
    }

    @Override
    public Tapjoy_impl_base createTapjoy()
    {
        // Tapjoy is not supported
        return null;
    }
}
