/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
