/*
 * Builds the ad service for each type; null means not supplied.
 */
package com.evriren.ad_services;

import com.evriren.ad_services.tapjoy.Tapjoy_impl_base;

public interface IAdServicesFactory {
    IAdService createAdService(AdServiceType aAdServiceType);
    Tapjoy_impl_base createTapjoy();
}
