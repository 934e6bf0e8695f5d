/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
