/*
 * Static helpers for the ad setup. newAdBean's query carries an open id, a version code and an IP
 * address, the kinds of value that getVersionCode and getIp return. The server's answer is a small
 * JSON object whose open and limit fields fill an AdBean. The request blocks on the network, so on
 * Android it has to run off the main thread.
 */
package com.melrevan.kid.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melrevan.kid.bean.AdBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Scanner;

public class Utils {

    // The ad-config server. Its own address isn't known: this is the stand-in's on this machine.
    private static final String AD_SERVER = "http://127.0.0.1:8765/ad";

    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Also reached when no interface has such an address; returning "" rather than null keeps
        // newAdBean's URLEncoder.encode call from failing.
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the manager cannot find gives 0, which then goes to the server as the
            // version code.
            return 0;
        }
    }

    /**
     * The string resource of that name.
     */
    public static String getString(Context context, String name) {
        // getIdentifier gives 0 for an unknown name and getString then throws
        // Resources.NotFoundException, so a misspelled name fails here instead of returning null.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static AdBean newAdBean(String openId, int versionCode, String ip) throws IOException, JSONException {
        // Fills a new, never shown bean; the other overload lets a caller refill an existing bean,
        // whose shown count the setters leave as it is.
        return newAdBean(new AdBean(), openId, versionCode, ip);
    }

    /**
     * Asks the ad server for the placement's config and fills the bean with it. Throws when the
     * server can't be reached or refuses the placement.
     */
    public static AdBean newAdBean(AdBean bean, String openId, int versionCode, String ip) throws IOException, JSONException {
        URL url = new URL(AD_SERVER + "?openId=" + URLEncoder.encode(openId, "UTF-8")
                + "&versionCode=" + versionCode + "&ip=" + URLEncoder.encode(ip, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status but 200 throws before the bean is touched, so a placement the server
            // refuses leaves the bean as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("ad server refused " + openId + ": " + connection.getResponseCode());
            }
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException.
            JSONObject config = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            // getBoolean and getInt throw JSONException for a missing key, and open is stored
            // before limit is read, so a body with open but no limit sets open and leaves limit as
            // it was. Example body: {"open":true,"limit":-1}.
            bean.setOpen(config.getBoolean("open"));
            bean.setLimit(config.getInt("limit"));
            return bean;
        } finally {
            // Runs on every path, the thrown ones included, so each call releases its connection.
            connection.disconnect();
        }
    }
}
