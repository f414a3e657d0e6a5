// Stand-in for the Huawei HMS agent, an update and sign-in service that can't be had here. Connect
// and the update check answer 0 (no update); login answers a signed-in player unless a test's own
// call has put other answers before it. Each call is logged.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

import java.util.LinkedList;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    public static boolean init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
        Game.loginHandler = null;
        Game.floatWindowShown = false;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        Log.i(TAG, "connect: 0");
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity activity, CheckUpdateHandler handler) {
        Log.i(TAG, "checkUpdate: 0, no update");
        handler.onResult(0);
    }

    public static final class Game {
        private static final LinkedList<Integer> codes = new LinkedList<>();
        private static final LinkedList<GameUserData> players = new LinkedList<>();
        private static LoginHandler loginHandler;
        private static boolean floatWindowShown;

        /** For tests: the answer that the next login gets before the signed-in player. */
        public static void answerLogin(int rst, GameUserData player) {
            codes.add(rst);
            players.add(player);
        }

        /** For tests: tells the last login's handler that the account changed. */
        public static void changeAccount() {
            loginHandler.onChange();
        }

        public static boolean isFloatWindowShown() {
            return floatWindowShown;
        }

        /**
         * forceLogin is ignored in this stub and the answer comes at once, while the HMS agent
         * uses forceLogin to decide whether its sign-in screen may show.
         */
        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            int rst = codes.isEmpty() ? 0 : codes.remove();
            GameUserData player = players.isEmpty() ? new GameUserData("Player", "player-1", 1, 1) : players.remove();
            Log.i(TAG, "login: " + rst);
            handler.onResult(rst, player);
        }

        /**
         * Only sets a flag and draws nothing in this stub, where the HMS agent shows its floating
         * toolbar over the activity.
         */
        public static void showFloatWindow(Activity activity) {
            Log.i(TAG, "showFloatWindow");
            floatWindowShown = true;
        }

        public static void hideFloatWindow(Activity activity) {
            Log.i(TAG, "hideFloatWindow");
            floatWindowShown = false;
        }
    }
}
