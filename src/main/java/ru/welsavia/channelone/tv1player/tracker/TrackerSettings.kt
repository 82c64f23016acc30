package ru.welsavia.channelone.tv1player.tracker

import android.content.Context
import java.util.UUID
import ru.welsavia.channelone.tv1player.ValvoroSDK

object TrackerSettings {

    private const val PREFERENCES_NAME = "tv1player_tracker"
    private const val KEY_USER_ID = "user_id"

    /**
     * A random id made on first use and kept in the app's preferences, so statistics of one
     * install share it; null before ValvoroSDK.init.
     */
    @JvmStatic
    @Synchronized
    fun getUserId(): String? {
        val preferences = ValvoroSDK.getInstance()
            ?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) ?: return null
        return preferences.getString(KEY_USER_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_USER_ID, it).apply() }
    }
}
