/*
 * Key names for the app's shared preferences; KEY_SETTINGS names the preferences file itself
 * rather than an entry in it.
 */
package tv.federal.utils;

public class PreferenceKeys {
    public static final String KEY_IS_NO_ADS_SUBSCRIBED = "key_is_no_ads_subscribed";
    public static final String KEY_FAVORITE_CHANNEL_IDS = "key_favorite_channel_ids";
    public static final String KEY_PREFERENCES_SCALE = "key_preferences_scale";
    public static final String KEY_WATCH_TIME = "key_watch_time";
    public static final String KEY_LAST_AD_TIME = "key_last_ad_time";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_SELECTED_CATEGORY_ID = "key_selected_category_id";
    /**
     * The constant name and its stored string differ; saved data is keyed by the string, so
     * changing it loses existing values.
     */
    public static final String KEY_RATE_APP_TICKER = "key_app_launch_counter";
    public static final String KEY_IS_RATE_DIALOG_SHOWN = "key_is_rate_dialog_shown";
    public static final String KEY_NO_ASK_RATE = "key_no_ask_rate";
    public static final String KEY_SOURCE_INDEX_OF = "key_source_index_";
    public static final String KEY_TIME_TO_SHOW_AD = "key_time_to_show_ad";
    /**
     * This string is distinct from the rate-ticker key, so the two counters are stored separately.
     */
    public static final String KEY_APP_LAUNCH_NUMBER = "key_launch_app_number";
    public static final String KEY_APP_IS_RATED = "key_app_is_rated";
    public static final String KEY_IS_SHOWN_NEXT_SOURCE_TOOLTIP = "key_is_shown_next_source_tooltip";
    public static final String KEY_FIRST_AD = "key_first_ad";
    public static final String KEY_SETTINGS = "settings";
}
