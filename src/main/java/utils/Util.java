/*
 * Network helpers: one tells whether an active connection exists, and the other returns this
 * device's first non-loopback address of the requested IP family.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class Util {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The first non-loopback address of this device (IPv4 or IPv6 as asked), "" when none. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    String host = addr.getHostAddress();
                    // An address without ':' counts as IPv4. This test separates the two families
                    // without checking the address type.
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (!addr.isLoopbackAddress() && isIPv4 == useIPv4) {
                        // Cuts an IPv6 zone suffix, so "fe80::1%wlan0" comes back as "fe80::1".
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
