package com.evriren.ad_services;

public class AdServicesHelper {
    /**
     * This build gates on nothing but a type being given; the factory decides which backends exist.
     */
    public static boolean isProvided(AdServiceType aAdServiceType) {
        return aAdServiceType != null;
    }
}
