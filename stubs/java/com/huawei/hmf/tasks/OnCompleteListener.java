/* Stand-in for Huawei Mobile Services (not served): only what the game calls. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
