// Stand-in for the TalkingData analytics SDK's account: it logs the account.
package com.tendcloud.tenddata;

import android.util.Log;

public final class TDGAAccount {

    /**
     * Only logs the id here, where the TalkingData SDK reports the account to its analytics
     * service.
     */
    public static void setAccount(String accountId) {
        Log.i("TalkingData", "account " + accountId);
    }
}
