/*
 * Decides whether an interstitial ad may be shown. It reads the interval, the last-ad timestamp
 * and the first-ad mode from shared preferences, and the no-ads subscription from BillingService.
 * A process-wide static flag lets checks pass in the default mode until releaseAdSettings stamps
 * the current time and clears it. setNeedToShowAdByFirstAdFlag re-arms the flag.
 */
package tv.federal.utils;

import android.content.SharedPreferences;

import tv.federal.data.models.FirstAd;
import tv.federal.di.services.BillingService;

import static tv.federal.utils.PreferenceKeys.KEY_FIRST_AD;
import static tv.federal.utils.PreferenceKeys.KEY_LAST_AD_TIME;
import static tv.federal.utils.PreferenceKeys.KEY_TIME_TO_SHOW_AD;

public class AdUtils {

    private static boolean needToShowAdByFirstAdFlag = true;

    public static boolean needShowInterstitial() {
        SharedPreferences sp = PreferenceUtils.getPref();
        long duration = sp.getLong(KEY_TIME_TO_SHOW_AD, 0);
        long lastAdTime = sp.getLong(KEY_LAST_AD_TIME, 0);
        FirstAd defaultFirstAd = FirstAd.AFTER_CHANNEL;
        // valueOf throws if the stored text is not a FirstAd name.
        FirstAd firstAd = FirstAd.valueOf(sp.getString(KEY_FIRST_AD, defaultFirstAd.name()));
        boolean isSubscribed = BillingService.getInstance().isNoAdsSubscribed();
        // The interval is stored in seconds: with 300 stored, an ad is due once more than 300000
        // ms have passed, and an unset last time of 0 passes at once.
        boolean byTimeConditions = System.currentTimeMillis() - lastAdTime > duration * 1000L;
        boolean isDefaultFirstAd = firstAd == defaultFirstAd;
        boolean byFirstAdFlag = isDefaultFirstAd && needToShowAdByFirstAdFlag;

        return !isSubscribed && (byTimeConditions || byFirstAdFlag);
    }

    public static void setNeedToShowAdByFirstAdFlag() {
        needToShowAdByFirstAdFlag = true;
    }

    public static void releaseAdSettings() {
        PreferenceUtils.edit().putLong(KEY_LAST_AD_TIME, System.currentTimeMillis()).apply();
        needToShowAdByFirstAdFlag = false;
    }
}
