// Stand-in for the Huawei HMS agent: the game login callbacks.
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int rst, GameUserData gameUserData);

    void onChange();
}
