/*
 * Runs the app end to end inside one Robolectric test. It starts the ad-config server from its
 * properties file, launches MyActivity through its whole setup, answers the permission prompt as
 * granted and waits for the background config load. Then it replays the calls property one at a
 * time, each either to a MyActivity method found by reflection or to a dialog button, and drains
 * the main looper after each so posted UI work ends before the next call. The server is stopped
 * even when a call throws; MyActivityTest reuses start, awaitAdConfigs and click.
 */
package com.melrevan.kid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;

import adserver.AdConfigServer;

/**
 * Starts the app as Android would, with Robolectric as the host, and makes the calls that the game's
 * scripts make. Run it with:
 * mvn -q test -Dtest=Launch -Drobolectric.logging=stdout -Dcalls="showAd 0;click Close;quitGame;click 确定"
 * Each call is a MyActivity method with its one argument, if any; "click TEXT" presses the button
 * with that text in the dialog on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Started before the activity so that its config requests find the server listening.
        HttpServer server = AdConfigServer.start(AdConfigServer.load());
        try {
            MyActivity activity = start().get();
            awaitAdConfigs(activity);
            // Calls are split on semicolons and trimmed, so blank entries such as one after a
            // trailing ';' are skipped.
            for (String call : System.getProperty("calls", "").split(";")) {
                call = call.trim();
                if (call.isEmpty()) {
                    continue;
                }
                System.out.println("> " + call);
                // Only the first space separates name from argument, so "click 确定" gives name
                // click and argument 确定, and an argument may itself hold spaces.
                String name = call.split(" ", 2)[0];
                String arg = call.contains(" ") ? call.split(" ", 2)[1] : null;
                if (name.equals("click")) {
                    // The newest dialog is pressed, so a click must come after the call that
                    // opened its dialog.
                    click(ShadowDialog.getLatestDialog(), arg);
                } else {
                    invoke(activity, name, arg);
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("finishing: " + activity.isFinishing());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Launches MyActivity and grants the permissions that it asks for, as a user would. */
    static ActivityController<MyActivity> start() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        // Only the last request is answered, the one made during setup; a denial there would leave
        // interstitials off for the whole run.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Granting on the application first makes later checkSelfPermission calls report the
        // permissions as held.
        shadowOf(controller.get().getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every asked permission is
        // reported granted, as the system would after the user agrees.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return controller;
    }

    /** Waits, bounded, until the loading thread has handed the banner its bean, the last config it loads. */
    static void awaitAdConfigs(MyActivity activity) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart, about ten seconds, and then returns without
        // failing; NativeBanner's mAdBean is private, hence the reflection.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mBannerAd"), "mAdBean") == null; i++) {
            Thread.sleep(20);
        }
    }

    private static void invoke(MyActivity activity, String name, String arg) throws Exception {
        for (Method method : MyActivity.class.getMethods()) {
            // The first public method with that name and argument count wins, in whatever order
            // getMethods lists them.
            if (method.getName().equals(name) && method.getParameterCount() == (arg == null ? 0 : 1)) {
                if (arg == null) {
                    method.invoke(activity);
                } else if (method.getParameterTypes()[0] == int.class) {
                    method.invoke(activity, Integer.parseInt(arg));
                } else if (method.getParameterTypes()[0] == boolean.class) {
                    method.invoke(activity, Boolean.parseBoolean(arg));
                } else {
                    method.invoke(activity, arg);
                }
                return;
            }
        }
        // Both an unknown name and a wrong argument count end here.
        throw new IllegalArgumentException("no such call: " + name);
    }

    /** Presses the button with that text in the dialog. */
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This search matches text case-insensitively and by containment, so the exact equals
        // check below keeps only the button whose whole text is the one given.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                // Drains the looper so the work the click posts has run before the caller checks
                // the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }
}
