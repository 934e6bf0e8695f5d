/*
 * On process start, runs the multidex application setup and then passes this Application to
 * HuaweiMobileServicesUtil, before any activity is created.
 */
package com.torlera.strategy.battle.galaxy.huawei;

import androidx.multidex.MultiDexApplication;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class BFGApplication extends MultiDexApplication
{
    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    private static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    @Override
    public void onCreate() {
        super.onCreate();

        HuaweiMobileServicesUtil.setApplication(this);
    }

}
