/*
 * Lists the commands the main presenter sends its screen: tab fragments, rating and feedback
 * dialogs, store, share, email and web actions, all under the one-execution strategy.
 */
package tv.federal.ui.main.views;

import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.responses.Channels;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface MainView extends BaseView {
    /**
     * The activity passes channelIdToOpen to ChannelsFragment unchanged.
     */
    void onShowChannelsFragment(Channels channels, int channelIdToOpen);

    void onShowSubscriptionsFragment();

    void onShowProgramFragment(Channels channels);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onShowRatingDialog();

    void onOpenAppStore();

    void onShowFeedbackDialog();

    void onSendFeedback(String subject);

    void onShare();

    void onOpenFederalWebsite();
}
