// Stand-in for the TalkingData analytics SDK: it logs what it is given. The device id is made once
// and kept in the app's preferences.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class TalkingDataGA {
    private static Context context;

    public static void init(Context ctx, String appId, String channelId) {
        context = ctx.getApplicationContext();
        // Only keeps the context and logs here; the TalkingData SDK also starts its analytics
        // session from these ids.
        Log.i("TalkingData", "init appId=" + appId + " channel=" + channelId);
    }

    public static String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
