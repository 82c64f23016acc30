/*
 * Shared presenter logic for channel player screens: logs analytics when watching starts and after
 * a minute, counts seconds of attached view time, keeps per-channel zoom levels and toggles the
 * channel in the stored favourites set. Zoom levels are read from preferences as JSON in the
 * constructor and changed in memory by the zoom clicks. They are written back only in onDestroy,
 * together with the total watch time. The one-minute event and the seconds counter run on Timer
 * threads, cancelled in onDestroy and detachView respectively.
 */
package tv.federal.ui.base.presenters;

import android.os.Bundle;

import androidx.annotation.CallSuper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.federal.BaseApplication;
import tv.federal.ui.base.views.BasePlayerView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

import static tv.federal.utils.PreferenceKeys.KEY_FAVORITE_CHANNEL_IDS;
import static tv.federal.utils.PreferenceKeys.KEY_PREFERENCES_SCALE;

public abstract class BasePlayerPresenter<T extends BasePlayerView> extends BasePresenter<T> {

    /**
     * Whole seconds the view has been attached, summed across every attach period; written on the
     * Timer thread and read in onDestroy.
     */
    private volatile long watchTime = 0L;
    private Timer watchTimer = null;
    protected final int channelID;
    /**
     * Channel id to zoom factor; a channel with no entry is shown at 1.0.
     */
    private HashMap<Integer, Float> scaleSettings;
    private final FirebaseAnalytics firebaseAnalytics =
            FirebaseAnalytics.getInstance(BaseApplication.getAppComponent().getContext());
    private Timer sendEventTimer;

    public BasePlayerPresenter(int channelID, String channelName) {
        sendEventTimer = new Timer();
        this.channelID = channelID;
        String scale = PreferenceUtils.getPref().getString(KEY_PREFERENCES_SCALE, "");
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Float>>() {
        }.getType();
        // Parses the JSON that onDestroy saves; when this yields null, the empty map below is
        // used.
        scaleSettings = gson.fromJson(scale, type);
        if (scaleSettings == null)
            scaleSettings = new HashMap<>();

        Bundle bundle = new Bundle();
        bundle.putString("channel", channelName);
        firebaseAnalytics.logEvent("channel_started_watching", bundle);

        // Fires once, 60 seconds after construction rather than after attachment; the cancel in
        // onDestroy stops it if the presenter is destroyed sooner.
        sendEventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("channel", channelName);
                firebaseAnalytics.logEvent("channel_watched_more_than_60_seconds", bundle);
            }
        }, 60 * 1000);
    }

    @Override
    @CallSuper
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        Set<String> favoriteIds = PreferenceUtils.getPref().getStringSet(KEY_FAVORITE_CHANNEL_IDS, new HashSet<>());
        // Favourite ids are stored as strings, so the int id is converted before the lookup.
        getViewState().setFavorite(favoriteIds.contains(String.valueOf(channelID)));
    }

    @Override
    @CallSuper
    public void attachView(T view) {
        super.attachView(view);
        // A fresh Timer is made on each attach, since a cancelled Timer cannot accept new tasks.
        watchTimer = new Timer();
        // counts seconds while a view is attached
        watchTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                watchTime++;
            }
        }, 1000, 1000);
    }

    @Override
    @CallSuper
    public void detachView(T view) {
        super.detachView(view);
        if (watchTimer != null) {
            watchTimer.cancel();
        }
        watchTimer = null;
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // The pending one-minute event is cancelled first so it cannot be logged after the
        // presenter is destroyed.
        sendEventTimer.cancel();
        Utils.writeWatchTime(watchTime);
        super.onDestroy();
        Gson gson = new Gson();
        // Saves every channel's zoom level as one JSON string; apply() writes it in the
        // background.
        PreferenceUtils.edit().putString(KEY_PREFERENCES_SCALE, gson.toJson(scaleSettings)).apply();
    }

    public void provideZoomUpClick() {
        float scale = getScale(channelID);
        // Clicks at 1.3 or above are ignored (0.05 steps in float arithmetic reach 1.2999997, so
        // with half a step of slack). Each accepted click adds 0.05, e.g. 1.0 becomes 1.05.
        if (scale >= 1.3f - 0.025f) return;
        scale += 0.05f;
        scaleSettings.put(channelID, scale);
        getViewState().onSetScale(scale);
        firebaseAnalytics.logEvent("zoom_in", null);
    }

    public void provideZoomDownClick() {
        float scale = getScale(channelID);
        // Clicks at or below 0.7 are ignored; each accepted click subtracts 0.05, e.g. 1.0 becomes
        // 0.95.
        if (scale <= 0.7f) return;
        scale -= 0.05f;
        scaleSettings.put(channelID, scale);
        getViewState().onSetScale(scale);
        firebaseAnalytics.logEvent("zoom_out", null);
    }

    public void provideFavoriteClick() {
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> favoriteIds = new HashSet<>(
                PreferenceUtils.getPref().getStringSet(KEY_FAVORITE_CHANNEL_IDS, new HashSet<>()));
        String channelIdString = String.valueOf(channelID);
        // Toggle: a favourite channel is removed and any other is added, then the view receives
        // the new state.
        if (favoriteIds.contains(channelIdString)) {
            favoriteIds.remove(channelIdString);
        } else {
            favoriteIds.add(channelIdString);
        }
        PreferenceUtils.edit()
                .putStringSet(KEY_FAVORITE_CHANNEL_IDS, favoriteIds)
                .apply();
        getViewState().setFavorite(favoriteIds.contains(channelIdString));
    }

    protected Float getScale(int channelID) {
        // Falls back to 1.0 when the channel has no stored scale.
        return scaleSettings.get(channelID) != null ? scaleSettings.get(channelID) : 1f;
    }
}
