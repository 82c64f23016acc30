/*
 * Contract the splash presenter drives: besides BaseView's calls, it opens the main screen with
 * the loaded channels, the requested channel id and whether an ad comes first.
 */
package tv.federal.ui.splash.views;

import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.responses.Channels;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface SplashView extends BaseView {

    void onOpenMainScreen(Channels channels, int channelId, boolean firstAd);
}
