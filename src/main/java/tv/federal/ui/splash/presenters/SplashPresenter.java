/*
 * Presenter for the splash screen: it parses the requested channel id, counts the launch, and on
 * first view attach fetches the channel list from the API. A map step on an IO thread stores the
 * subscription list, saves the first-ad mode and ad interval to preferences, creates the stats API
 * client and prefetches each channel logo. The result is delivered on the main thread, where the
 * presenter decides whether an ad should follow the splash and passes the channels, channel id and
 * that flag to the view. An API failure is sent to the view as an error message instead.
 */
package tv.federal.ui.splash.presenters;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import moxy.InjectViewState;

import tv.federal.BaseApplication;
import tv.federal.data.models.FirstAd;
import tv.federal.data.responses.Channels;
import tv.federal.di.services.BillingService;
import tv.federal.di.services.exceptions.ApiException;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.splash.views.SplashView;
import tv.federal.utils.AdUtils;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

@InjectViewState
public class SplashPresenter extends BasePresenter<SplashView> {

    private int channelId;

    /**
     * A null or non-numeric id throws and falls into the catch: "42" gives 42, while "abc" or a
     * missing extra gives -1.
     */
    public SplashPresenter(String channelId) {
        try {
            this.channelId = Integer.parseInt(channelId);
        } catch (Exception e) {
            this.channelId = -1;
        }

        // Counted in the constructor, so the number sent with the channel request already includes
        // this launch.
        Utils.incrementAppLaunchNumber();
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();

        loadChannels();
    }

    private void loadChannels() {
        mCoreServices.getApiService().getApi().getChannels(
                Utils.getFirstInstallTime(BaseApplication.getAppComponent().getContext()),
                Utils.getAppLaunchNumber(), Utils.getDeviceId(), Utils.getWatchTime())
                .map((Channels channels) -> {
                    BillingService.getInstance().setSubscriptionsResponse(channels.getSettings().getSubscriptions());

                    // The mode is stored as the enum name so the subscriber can read it back with
                    // FirstAd.valueOf.
                    PreferenceUtils.edit()
                            .putString("key_first_ad", channels.getSettings().getAd().getFullScreen().getFirstAd().name())
                            .putLong("key_time_to_show_ad", channels.getSettings().getAd().getFullScreen().getTime())
                            .apply();

                    mCoreServices.getApiService()
                            .createStatsApiClient(channels.getSettings().getStats().getGpm().getServer());

                    for (IChannel channel : channels.getChannels()) {
                        // fetch() loads each logo into Picasso's cache without a target view.
                        Picasso.get().load(channel.getLogo()).fetch();
                    }
                    return channels;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channels -> {
                    // True only when the stored mode is AFTER_SPLASH and there is no no-ads
                    // subscription; a missing preference defaults to AFTER_CHANNEL, which gives
                    // false.
                    boolean firstAd = FirstAd.valueOf(PreferenceUtils.getPref().getString("key_first_ad", FirstAd.AFTER_CHANNEL.name())) == FirstAd.AFTER_SPLASH && !BillingService.getInstance().isNoAdsSubscribed();

                    getViewState().onOpenMainScreen(channels, channelId, firstAd);

                    if (firstAd) {
                        // Runs only in the branch where the view was told to show an ad right
                        // after the splash.
                        AdUtils.releaseAdSettings();
                    }

                }, new ApiException() {
                    @Override
                    public void call(String message) {
                        getViewState().onShowError(message);
                    }
                });
    }
}
