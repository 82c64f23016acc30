/*
 * Declares the program screen's view calls. The interface-level AddToEndSingleStrategy keeps the
 * last URL load queued for replay, while startPlayer is marked OneExecutionStateStrategy so it
 * runs only once.
 */
package tv.federal.ui.program.views;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ProgramView extends BaseView {
    void onLoadProgram(String url);
    @StateStrategyType(OneExecutionStateStrategy.class)
    void startPlayer(IChannel channel, Stats stats);
}
