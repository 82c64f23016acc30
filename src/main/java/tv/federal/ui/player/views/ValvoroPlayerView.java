/*
 * Declares the player screen's view calls and how Moxy queues each one. The interface default,
 * OneExecutionStateStrategy, makes setVolume and pausePlayer run once. Logo, program, scale and
 * next-source button visibility use AddToEndSingleStrategy, so the latest value is replayed to a
 * newly attached view.
 */
package tv.federal.ui.player.views;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.ui.base.views.BasePlayerView;
import tv.federal.ui.player.models.ProgramModel;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface ValvoroPlayerView extends BasePlayerView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSetChannelLogo(String channelLogoUrl);
    void setVolume(boolean isMuted);
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setProgram(ProgramModel programModel);
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSetScale(Float scale);
    @StateStrategyType(AddToEndSingleStrategy.class)
    void setNextSourceBtnVisibility(boolean isVisible);
    void pausePlayer();
}
