// Stand-in for the Unity engine's player: a plain view where the game would run. It logs what it is
// told, and each message sent to the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs here, where Unity calls the named method on the named GameObject in the
        // running game.
        Log.i(TAG, gameObject + "." + method + "(\"" + message + "\")");
    }
}
