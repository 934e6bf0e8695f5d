/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    /** The registered application, null until setApplication. */
    public static Application getApplication() {
        return sApplication;
    }
}
