/*
 * Looks through the device's network interfaces for the one named wlan0 and formats its hardware
 * address as lowercase hex pairs joined by colons.
 */
package ru.welsavia.channelone.tv1player.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The Wi-Fi (wlan0) hardware address as "aa:bb:cc:dd:ee:ff", or "" when the system does not give
 * it.
 */
public final class MacAddressHelper {

    private static final MacAddressHelper INSTANCE = new MacAddressHelper();

    private MacAddressHelper() {
    }

    public static MacAddressHelper getInstance() {
        return INSTANCE;
    }

    public String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) continue;
                byte[] bytes = networkInterface.getHardwareAddress();
                // The first wlan0 match decides: when it gives no address, no other interface is
                // tried.
                if (bytes == null) return "";
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) builder.append(':');
                    // %02x prints a negative byte as its unsigned value, so the bytes 0x02 and -1
                    // give "02:ff".
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any failure while listing or reading falls through to the empty result below.
            Loggi.w("Mac address is unavailable", e);
        }
        return "";
    }
}
