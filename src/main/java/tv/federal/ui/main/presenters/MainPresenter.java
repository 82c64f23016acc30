package tv.federal.ui.main.presenters;

import android.content.SharedPreferences;

import moxy.InjectViewState;

import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Rating;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.main.views.MainView;
import tv.federal.utils.PreferenceUtils;

import static tv.federal.utils.PreferenceKeys.KEY_APP_IS_RATED;
import static tv.federal.utils.PreferenceKeys.KEY_IS_RATE_DIALOG_SHOWN;
import static tv.federal.utils.PreferenceKeys.KEY_NO_ASK_RATE;
import static tv.federal.utils.PreferenceKeys.KEY_RATE_APP_TICKER;

/**
 * Switches the bottom-navigation tabs and runs the rating window. The window is offered once the
 * launch ticker reaches the server's count for the current stage: first_show before it was ever
 * shown, first_show_after_close after "later", show_after_dontshow after "don't ask". A count of 0
 * turns that stage off, and a rated app is not asked again.
 */
@InjectViewState
public class MainPresenter extends BasePresenter<MainView> {

    private final Channels channels;
    private final int channelIdToOpen;

    public MainPresenter(Channels channels, int channelIdToOpen) {
        this.channels = channels;
        this.channelIdToOpen = channelIdToOpen;
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        // The channel from a push opens once, with the first channels tab.
        getViewState().onShowChannelsFragment(channels, channelIdToOpen);

        countLaunchForRating();
    }

    /**
     * Runs once per presenter, that is once per launch of the main screen.
     */
    private void countLaunchForRating() {
        SharedPreferences pref = PreferenceUtils.getPref();
        if (pref.getBoolean(KEY_APP_IS_RATED, false)) {
            return;
        }

        Rating rating = channels.getSettings().getRating();
        int showAfter;
        if (pref.getBoolean(KEY_NO_ASK_RATE, false)) {
            showAfter = rating.getShowAfterNoAsk();
        } else if (pref.getBoolean(KEY_IS_RATE_DIALOG_SHOWN, false)) {
            showAfter = rating.getShowAfterClose();
        } else {
            showAfter = rating.getFirstShow();
        }

        int ticker = pref.getInt(KEY_RATE_APP_TICKER, 0) + 1;
        if (showAfter > 0 && ticker >= showAfter) {
            ticker = 0;
            pref.edit().putBoolean(KEY_IS_RATE_DIALOG_SHOWN, true).apply();
            getViewState().onShowRatingDialog();
        }
        pref.edit().putInt(KEY_RATE_APP_TICKER, ticker).apply();
    }

    public void provideHomeClick() {
        getViewState().onShowChannelsFragment(channels, -1);
    }

    public void provideProgramClick() {
        getViewState().onShowProgramFragment(channels);
    }

    public void provideSubscriptionsClick() {
        getViewState().onShowSubscriptionsFragment();
    }

    /**
     * Asked for from the toolbar menu: shown whatever the ticker says.
     */
    public void showRateDialog() {
        getViewState().onShowRatingDialog();
    }

    /**
     * A rating of at least min_rating goes to the store, a lower one to the feedback dialog.
     * Either way the app counts as rated.
     */
    public void provideRatingClick(int rating) {
        PreferenceUtils.edit().putBoolean(KEY_APP_IS_RATED, true).apply();

        if (rating >= channels.getSettings().getRating().getRatingForStore()) {
            getViewState().onOpenAppStore();
        } else {
            getViewState().onShowFeedbackDialog();
        }
    }

    public void provideAskLaterClick() {
        PreferenceUtils.edit()
                .putBoolean(KEY_IS_RATE_DIALOG_SHOWN, true)
                .putInt(KEY_RATE_APP_TICKER, 0)
                .apply();
    }

    public void provideNoAskRateClick() {
        PreferenceUtils.edit()
                .putBoolean(KEY_NO_ASK_RATE, true)
                .putInt(KEY_RATE_APP_TICKER, 0)
                .apply();
    }
}
