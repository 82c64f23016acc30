/*
 * Splash screen that preloads an interstitial ad while SplashPresenter fetches channels, then
 * moves on to MainActivity. onCreate starts the ad load and records an early failure. When the
 * presenter calls onOpenMainScreen, either the main screen opens at once or, if an ad is due
 * first, a replacement listener shows the ad and opens the main screen once the ad is closed or
 * fails. The isAdShown and isAdFailed flags are shared by both listeners and showAd. getPushIntent
 * builds the intent whose "id" extra provide() hands to the presenter.
 */
package tv.federal.ui.splash.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.R;
import tv.federal.data.responses.Channels;
import tv.federal.ui.base.activities.BaseActivity;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.ui.splash.presenters.SplashPresenter;
import tv.federal.ui.splash.views.SplashView;

public class SplashActivity extends BaseActivity implements SplashView {

    private InterstitialAd interstitialAd;
    /**
     * Read and set only inside the main-looper runnable in showAd.
     */
    private boolean isAdShown = false;
    /**
     * Set by the listener installed in onCreate, and read in onOpenMainScreen after that listener
     * has been replaced and can no longer report the failure.
     */
    private boolean isAdFailed = false;

    @InjectPresenter SplashPresenter presenter;
    /**
     * Moxy calls this to build the presenter; a missing or non-numeric "id" extra becomes -1 in
     * SplashPresenter's constructor.
     */
    @ProvidePresenter SplashPresenter provide() {
        return new SplashPresenter(getIntent().getStringExtra("id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // A failure before the channels arrive is kept, so onOpenMainScreen does not wait for it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                isAdFailed = true;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onOpenMainScreen(final Channels channels, final int channelId, boolean firstAd) {
        if (firstAd) {
            // Replacing the listener drops the onCreate failure handler, so a failure from here on
            // goes straight to the main screen instead of setting isAdFailed.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showAd();
                }

                @Override
                public void onAdClosed() {
                    // The main screen opens only after the user closes the ad, and finish removes
                    // the splash so Back does not return to it.
                    startActivity(MainActivity.getStartIntent(SplashActivity.this, channels, channelId));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    startActivity(MainActivity.getStartIntent(SplashActivity.this, channels, channelId));
                    finish();
                }
            });

            // The ad may have loaded, or failed, before this listener was attached; show it, or
            // go on at once, in that case.
            if (interstitialAd.isLoaded()) {
                showAd();
            } else if (isAdFailed) {
                startActivity(MainActivity.getStartIntent(this, channels, channelId));
                finish();
            }
        } else {
            // No ad is due after the splash, so leave it at once.
            startActivity(MainActivity.getStartIntent(this, channels, channelId));
            finish();
        }
    }

    /**
     * Opens the splash with a channel id in the "id" extra, which provide() passes on to
     * SplashPresenter.
     */
    public static Intent getPushIntent(Context context, String channelId) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("id", channelId);
        return intent;
    }

    private void showAd() {
        // Posting to the main looper runs show() on the UI thread and keeps every check and set of
        // isAdShown on that one thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The ad may be requested both on load and when already loaded; show it once only
            if (isAdShown) {
                return;
            }
            isAdShown = true;
            interstitialAd.show();
        });
    }
}
