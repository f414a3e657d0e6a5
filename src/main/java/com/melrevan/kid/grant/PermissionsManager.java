/*
 * One shared instance maps each waiting callback to the permissions it still lacks. A request that
 * already holds everything is answered at once on the caller's thread; otherwise it is stored and
 * only the missing permissions are asked for, with request code 1. The activity must pass its
 * results to notifyPermissionsChange, which strikes answered names off every waiting list and
 * answers each callback once, denied on its first refusal or granted when its list empties.
 */
package com.melrevan.kid.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks the activity for the permissions that are not yet held, and hands the results that the
 * activity passes on to the requests waiting for them.
 */
public class PermissionsManager {

    private static final PermissionsManager INSTANCE = new PermissionsManager();

    // Each waiting request, with the permissions it still waits for.
    private final Map<PermissionsResultAction, List<String>> mPending = new HashMap<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // Keyed by the callback object itself, so passing the same callback again replaces its
        // earlier list instead of adding a second entry.
        mPending.put(action, missing);
        activity.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        Iterator<Map.Entry<PermissionsResultAction, List<String>>> requests = mPending.entrySet().iterator();
        while (requests.hasNext()) {
            Map.Entry<PermissionsResultAction, List<String>> request = requests.next();
            List<String> waiting = request.getValue();
            String denied = null;
            // Results are matched by permission name, not request code, so one result serves every
            // request waiting for that permission; the loop stops at the first refusal.
            for (int i = 0; i < grantResults.length && denied == null; i++) {
                // remove both tests and strikes off the name, so a refused permission that this
                // request never asked for, or had already had answered, is ignored. Example:
                // waiting [READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE] and READ_PHONE_STATE granted
                // leaves [WRITE_EXTERNAL_STORAGE] and no answer yet.
                if (waiting.remove(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied = permissions[i];
                }
            }
            if (denied != null) {
                // Removed through the iterator before the callback runs, so the entry is gone
                // before any code the callback calls can see the map.
                requests.remove();
                request.getKey().onDenied(denied);
            } else if (waiting.isEmpty()) {
                requests.remove();
                request.getKey().onGranted();
            }
        }
    }
}
