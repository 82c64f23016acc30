/*
 * Adds player commands to the base view; under AddToEndSingleStrategy only the latest scale and
 * favorite value is kept and replayed to a reattached view.
 */
package tv.federal.ui.base.views;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface BasePlayerView extends BaseView
{
    @StateStrategyType(AddToEndSingleStrategy.class)
    void onSetScale(Float newScale);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setFavorite(boolean isFavorite);
}
