package ru.welsavia.channelone.tv1player.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ru.welsavia.channelone.tv1player.ValvoroSDK;

/**
 * Holds the device's advertising id. The id is read once, off the main thread, when the helper is
 * first asked for; until then, and when the user limits ad tracking, it is null.
 */
public final class AdvertisingIdHelper {

    private static AdvertisingIdHelper instance;

    @Nullable
    private volatile String advertisingId;

    private AdvertisingIdHelper() {
    }

    public static synchronized AdvertisingIdHelper getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdHelper();
            instance.fetch(ValvoroSDK.getInstance());
        }
        return instance;
    }

    @Nullable
    public String getAdvertisingId() {
        return advertisingId;
    }

    private void fetch(@Nullable Context context) {
        if (context == null) return;
        Thread thread = new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (!info.isLimitAdTrackingEnabled()) {
                    advertisingId = info.getId();
                }
            } catch (Exception e) {
                Loggi.w("Advertising id is unavailable", e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
