package ru.welsavia.channelone.tv1player;

import android.content.Context;

/**
 * Entry point of the player component: the host application calls init once, and the component's
 * classes take the application context from getInstance.
 */
public final class ValvoroSDK {

    private static Context sContext;

    private ValvoroSDK() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getInstance() {
        return sContext;
    }
}
