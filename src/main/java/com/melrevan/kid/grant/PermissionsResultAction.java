/*
 * A subclass gets at most one of these calls per request, since PermissionsManager drops a request
 * once it has answered it.
 */
package com.melrevan.kid.grant;

/**
 * The answer to a PermissionsManager request.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
