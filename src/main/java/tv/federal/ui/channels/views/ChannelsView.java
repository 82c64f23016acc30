/*
 * Lists the calls the channels presenter makes on its screen. By default a call runs once;
 * category, selection and label calls keep their latest value.
 */
package tv.federal.ui.channels.views;

import java.util.List;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.views.BaseView;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface ChannelsView extends BaseView {
    void startPlayer(IChannel channel, Stats stats);

    void onShowChannels(List<ChannelListItem> channelItemListModels);

    /**
     * Calls marked this way keep only their latest value per method and are replayed on every
     * attach.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showCategories(List<CategoryModel> categoryModels);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void selectCategory(int selectedCategory);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setLabelTextVisibility(boolean isVisible);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setLabelText(String labelText);
}
