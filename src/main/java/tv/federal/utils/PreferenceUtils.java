/*
 * Opens the private preferences file named by KEY_SETTINGS through the application context; edit()
 * returns a fresh editor whose changes need apply or commit.
 */
package tv.federal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tv.federal.BaseApplication;

import static tv.federal.utils.PreferenceKeys.KEY_SETTINGS;

public class PreferenceUtils {

    public static SharedPreferences getPref() {
        return BaseApplication.getAppComponent().getContext().getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        return getPref().edit();
    }
}
