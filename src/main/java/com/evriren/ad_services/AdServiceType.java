package com.evriren.ad_services;

/**
 * The ad networks a build can supply.
 */
public enum AdServiceType {
    asAdMob,
    asUnity
}
