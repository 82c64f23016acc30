package ru.welsavia.channelone.tv1player.player;

import android.app.Activity;
import android.content.res.Resources;

/**
 * The height of the system navigation bar in px, 0 when the system gives none.
 */
public class SystemUiBarSize {

    private final int navigationBarHeight;

    public SystemUiBarSize(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        navigationBarHeight = id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }
}
