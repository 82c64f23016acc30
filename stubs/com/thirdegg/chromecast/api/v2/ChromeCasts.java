package com.thirdegg.chromecast.api.v2;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the com.thirdegg Chromecast API's discovery: hands on to su.litvak.chromecast's
 * mDNS discovery and wraps the devices it found (see ChromeCast).
 */
public final class ChromeCasts {

    private ChromeCasts() {
    }

    public static List<ChromeCast> get() {
        List<ChromeCast> devices = new ArrayList<>();
        for (su.litvak.chromecast.api.v2.ChromeCast device : su.litvak.chromecast.api.v2.ChromeCasts.get()) {
            devices.add(new ChromeCast(device));
        }
        return devices;
    }

    public static void restartDiscovery(InetAddress address) throws IOException {
        su.litvak.chromecast.api.v2.ChromeCasts.restartDiscovery(address);
    }

    public static void stopDiscovery() throws IOException {
        su.litvak.chromecast.api.v2.ChromeCasts.stopDiscovery();
    }
}
