/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.jos;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class JosAppsClient {
    /** As in HMS, the application must have been registered first. */
    public void init() {
        if (HuaweiMobileServicesUtil.getApplication() == null) {
            throw new IllegalStateException("HuaweiMobileServicesUtil.setApplication was not called");
        }
    }
}
