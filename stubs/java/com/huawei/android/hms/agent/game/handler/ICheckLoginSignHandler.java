// Stand-in for the Huawei HMS agent: the login sign check callback.
package com.huawei.android.hms.agent.game.handler;

public interface ICheckLoginSignHandler {
    void onCheckResult(String rtnCode, String resultDesc, boolean isCheckSuccess);
}
