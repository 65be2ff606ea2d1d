/*
 * Static Android network helpers that find a local IPv4 address, read the Wi-Fi IP and SSID, test
 * the Wi-Fi connection, and turn int addresses into InetAddress, including a subnet broadcast
 * address. intToInetAddress reads the lowest byte of the int as the first octet, so IpScanner sets
 * the last octet by replacing the top byte.
 */
package com.torvizo.wkremote.client.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

public final class NetworkUtils {

    /**
     * Walks every interface and its addresses, remembering the last non-loopback IPv4 address
     * seen; the first one starting with 192.168 is returned at once.
     */
    public static Inet4Address getLocalIpv4() {
        Inet4Address compat = null;
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        String ip = ((Inet4Address) addr).getHostAddress();
                        compat = (Inet4Address) addr;
                        if (ip.startsWith("192.168")) {
                            return (Inet4Address) addr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        // Reached when no 192.168 address exists or enumeration fails, giving the last IPv4
        // address found so far, or null.
        return compat;
    }

    /**
     * Returns 0 when context is null, Wi-Fi is not connected, or the lookup throws, so callers
     * must treat 0 as no address.
     */
    public static int getWifiIpAddress(Context context) {
        int ip = 0;
        if (context == null) {
            return ip;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null != wifiInfo) {
                    ip = wifiInfo.getIpAddress();
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        return ip;
    }

    /**
     * Returns an empty string when no active network is available or it is not Wi-Fi; context must
     * be non-null here, unlike getWifiIpAddress.
     */
    public static String getWifiSsid(Context context) {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                isAvailable = ni.isAvailable();
            }
        }
        if (!isAvailable) {
            return "";
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || ConnectivityManager.TYPE_WIFI != networkInfo.getType()) {
            return "";
        }
        // The active network's extra info is preferred, and WifiInfo is consulted only when that
        // is empty.
        String ssid = networkInfo.getExtraInfo();
        if (!TextUtils.isEmpty(ssid)) {
            return ssid;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        ssid = wifiInfo.getSSID();
        // Every double quote is stripped, so a quoted SSID such as "Home" comes back as Home.
        if (!TextUtils.isEmpty(ssid) && ssid.contains("\"")) {
            return ssid.replaceAll("\"", "");
        }
        return ssid == null ? "" : ssid;
    }

    /**
     * Example: 0x0101A8C0 unpacks to the bytes C0, A8, 01, 01, giving 192.168.1.1.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))};

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal array length, and this array always holds
            // four bytes.
            throw new AssertionError();
        }
    }

    /**
     * A network that is still connecting also counts, unlike getWifiIpAddress, which needs a full
     * connection.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mWifi != null && mWifi.isConnectedOrConnecting());
    }

    /**
     * Returns the first non-null broadcast address on the host's interface; when none exists (a
     * loopback or unknown address) or the lookup fails, the /24 broadcast of host, the subnet
     * IpScanner scans.
     */
    public static InetAddress getBroadcastAddress(InetAddress host) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(host);
            // An interface with only IPv6 addresses yields no broadcast and also reaches the
            // fallback below.
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress broadcast = interfaceAddress.getBroadcast();
                if (broadcast == null) {
                    continue;
                }
                return broadcast;
            }
        } catch (Exception e) {
            // no interface holds host
        }
        byte[] subnet = host.getAddress();
        subnet[3] = (byte) 0xFF;
        try {
            return InetAddress.getByAddress(subnet);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
