/*
 * Initializes the HMS agent at application start, before MyActivity connects through it.
 */
package com.melrevan.kid;

import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HMSAgent.init(this);
    }
}
