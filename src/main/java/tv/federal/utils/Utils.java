/*
 * Static helpers that reach resources, system services and shared preferences through the
 * application context from BaseApplication's component. They also read device identifiers and keep
 * stored counters. Launch count and watch time are read-modify-write pairs over the same file
 * PreferenceUtils opens. Several lookups swallow failures and return a default instead: null,
 * false, 0 or a placeholder id.
 */
package tv.federal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.TypedValue;

import androidx.annotation.IntegerRes;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import tv.federal.BaseApplication;
import tv.federal.R;

import static tv.federal.utils.PreferenceKeys.KEY_APP_LAUNCH_NUMBER;
import static tv.federal.utils.PreferenceKeys.KEY_DEVICE_ID;
import static tv.federal.utils.PreferenceKeys.KEY_WATCH_TIME;

public class Utils {
    public static final String BASE_64_APP_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhII2qeeY0VWuCx+oixxSdA+XDgBSj/3k4d8BKUuAnR+h0clNda4dvz4g9GnKL54oo9jvIyVCiuI29tZZZAH8+wZkqH/rOIWyIt+7O2Zp1AgEgTp5axOkaxKFoznGYI3SkG8h87XeqF42NOKDOF//9eJqiSKvqwAZRtyIjA/AiRuY7m0/OKk2U9IaKtdHsgZHyGISMP3xeEDMo+7tLFxHpvmurQkaC1My32SEPGq/Kna8DZIGW38m1QmOPTYYPrBj8uhgywnv3L+hZZx3+qrSsYeDjKhCHuuWd2OuOf096t08Lnq2dQKrEiyOZrL603IA0WGz42qV9Boq16VdeyC+dwIDAQAB";

    /**
     * dp is scaled by display density; at density 2.0, 8 dp gives 16.0 px.
     */
    public static float convertDpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * formatArgs fill the resource string's placeholders; with none given, the plain string comes
     * back.
     */
    public static String getString(int resId, Object... formatArgs) {
        return BaseApplication.getAppComponent().getContext().getString(resId, formatArgs);
    }

    public static Resources getResources() {
        return BaseApplication.getAppComponent().getContext().getResources();
    }

    public static int getInteger(@IntegerRes int id) {
        return Utils.getResources().getInteger(id);
    }

    /**
     * Blocking Play services lookup. It returns the placeholder when tracking is limited, or when
     * a caught exception leaves adInfo null; otherwise it returns the real id.
     */
    public static String getAdvertisingID() {
        String advertisingID = "00000000-0000-0000-0000-000000000000";
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getAppComponent().getContext());
            if (adInfo.isLimitAdTrackingEnabled())
                return advertisingID;
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adInfo != null ? adInfo.getId() : advertisingID;
    }

    public static String getDeviceId() {
        // Empty string when no device id has been stored.
        return PreferenceUtils.getPref().getString(KEY_DEVICE_ID, "");
    }

    /**
     * Returns the first interface with a hardware address as uppercase hex pairs joined by colons,
     * so bytes 0x0A, 0xFF give "0A:FF". Returns null if no interface has one or anything throws.
     */
    public static String getMACAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    macAddress.append(String.format("%02X:", b));
                }

                // Drops the trailing colon; a zero-length address skips this and yields an empty
                // string.
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Finds this process's name by matching its pid in the running-process list; null if none
     * matches.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static boolean isTablet() {
        return BaseApplication.getAppComponent().getContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * True only when the Wi-Fi network info reports CONNECTED; any exception, such as a null
     * service, yields false.
     */
    public static boolean isConnectedToWiFi() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    BaseApplication.getAppComponent().getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Stays 0 when the package info cannot be read.
     */
    public static long getFirstInstallTime(Context context) {
        long time = 0L;
        try {
            PackageManager packageManager = context.getPackageManager();
            time = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        return time;
    }

    public static int getAppLaunchNumber() {
        return PreferenceUtils.getPref().getInt(KEY_APP_LAUNCH_NUMBER, 0);
    }

    /**
     * apply updates the in-memory value at once, so the next read sees the new count while the
     * disk write finishes asynchronously.
     */
    public static void incrementAppLaunchNumber() {
        int launch = getAppLaunchNumber() + 1;
        PreferenceUtils.edit().putInt(KEY_APP_LAUNCH_NUMBER, launch).apply();
    }

    public static long getWatchTime() {
        return PreferenceUtils.getPref().getLong(KEY_WATCH_TIME, 0);
    }

    /**
     * Adds to the stored total: 120 stored plus 30 stores 150.
     */
    public static void writeWatchTime(long watchTime) {
        long currentWatchTime = getWatchTime() + watchTime;
        PreferenceUtils.getPref().edit().putLong(KEY_WATCH_TIME, currentWatchTime).apply();
    }
}
