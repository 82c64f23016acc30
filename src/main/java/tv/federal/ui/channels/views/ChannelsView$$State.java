/*
 * Records each ChannelsView call as a command and forwards it to every attached view, so a view
 * that attaches later still receives the commands its strategy keeps. Each method builds its
 * command, passes it to viewCommands.beforeApply, and stops there when no view is attached.
 * Otherwise it calls the method on each view and then passes the command to afterApply. Channel
 * lists, player starts, progress and errors run once and are then dropped. Category, selection and
 * label commands keep only the latest per tag and are replayed on each attach.
 */
package tv.federal.ui.channels.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;

public class ChannelsView$$State extends MvpViewState<ChannelsView> implements ChannelsView
{
    @Override
    public void onShowChannels(List<ChannelListItem> channelItemListModels)
    {
        // Queued before the view check, so a list sent while no view is attached still reaches the
        // next one.
        OnShowChannelsCommand onShowChannelsCommand = new OnShowChannelsCommand(channelItemListModels);
        viewCommands.beforeApply(onShowChannelsCommand);

        // With no view the method returns here and afterApply is skipped, leaving the command in
        // the queue.
        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.onShowChannels(channelItemListModels);
        }

        // For a one-execution command this removes it again, since the attached views have already
        // run it.
        viewCommands.afterApply(onShowChannelsCommand);
    }

    public class OnShowChannelsCommand extends ViewCommand<ChannelsView>
    {
        /**
         * Holds the caller's list by reference, so later changes to that list show if the command
         * is replayed.
         */
        public final List<ChannelListItem> items;

        OnShowChannelsCommand(List<ChannelListItem> items)
        {
            super("onShowChannels", OneExecutionStateStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.onShowChannels(items);
        }
    }

    @Override
    public void startPlayer(IChannel channel, Stats stats)
    {
        // A start issued while no view is attached waits in the queue and runs once on the next
        // attach.
        StartPlayerCommand startPlayerCommand = new StartPlayerCommand(channel, stats);
        viewCommands.beforeApply(startPlayerCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.startPlayer(channel, stats);
        }

        viewCommands.afterApply(startPlayerCommand);
    }

    public class StartPlayerCommand extends ViewCommand<ChannelsView>
    {
        public final IChannel channel;
        public final Stats stats;

        StartPlayerCommand(IChannel channel, Stats stats)
        {
            // One execution keeps a start from running again when a view reattaches.
            super("startPlayer", OneExecutionStateStrategy.class);
            this.channel = channel;
            this.stats = stats;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.startPlayer(channel, stats);
        }
    }

    @Override
    public void showCategories(List<CategoryModel> categoryModels)
    {
        // Follows the same queue-then-forward steps as onShowChannels.
        ShowCategoriesCommand showCategoriesCommand = new ShowCategoriesCommand(categoryModels);
        viewCommands.beforeApply(showCategoriesCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.showCategories(categoryModels);
        }

        viewCommands.afterApply(showCategoriesCommand);
    }

    public class ShowCategoriesCommand extends ViewCommand<ChannelsView>
    {
        public final List<CategoryModel> categoryModels;

        ShowCategoriesCommand(List<CategoryModel> categoryModels)
        {
            // Under AddToEndSingleStrategy the tag picks which earlier command is replaced, so a
            // new tab list removes the previous one and only the latest is replayed.
            super("showCategories", AddToEndSingleStrategy.class);
            this.categoryModels = categoryModels;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.showCategories(categoryModels);
        }
    }

    @Override
    public void selectCategory(int selectedCategory)
    {
        SelectCategoryCommand selectCategoryCommand = new SelectCategoryCommand(selectedCategory);
        viewCommands.beforeApply(selectCategoryCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.selectCategory(selectedCategory);
        }

        viewCommands.afterApply(selectCategoryCommand);
    }

    public class SelectCategoryCommand extends ViewCommand<ChannelsView>
    {
        public final int selectedCategory;

        SelectCategoryCommand(int selectedCategory)
        {
            // Only the latest selection is kept, so a reattached view selects the last tab sent.
            super("selectCategory", AddToEndSingleStrategy.class);
            this.selectedCategory = selectedCategory;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.selectCategory(selectedCategory);
        }
    }

    @Override
    public void setLabelTextVisibility(boolean isVisible)
    {
        // Visibility and text use separate tags, so each replays its own latest value
        // independently of the other.
        SetLabelTextVisibilityCommand setLabelTextVisibilityCommand = new SetLabelTextVisibilityCommand(isVisible);
        viewCommands.beforeApply(setLabelTextVisibilityCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.setLabelTextVisibility(isVisible);
        }

        viewCommands.afterApply(setLabelTextVisibilityCommand);
    }

    public class SetLabelTextVisibilityCommand extends ViewCommand<ChannelsView>
    {
        public final boolean isVisible;

        SetLabelTextVisibilityCommand(boolean isVisible)
        {
            super("setLabelTextVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.setLabelTextVisibility(isVisible);
        }
    }

    @Override
    public void setLabelText(String labelText)
    {
        SetLabelTextCommand setLabelTextCommand = new SetLabelTextCommand(labelText);
        viewCommands.beforeApply(setLabelTextCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.setLabelText(labelText);
        }

        viewCommands.afterApply(setLabelTextCommand);
    }

    public class SetLabelTextCommand extends ViewCommand<ChannelsView>
    {
        public final String labelText;

        SetLabelTextCommand(String labelText)
        {
            super("setLabelText", AddToEndSingleStrategy.class);
            this.labelText = labelText;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.setLabelText(labelText);
        }
    }

    @Override
    public void onShowProgressBar(boolean isShow)
    {
        // A progress change that a view has already run is not replayed to a view attached later.
        OnShowProgressBarCommand onShowProgressBarCommand = new OnShowProgressBarCommand(isShow);
        viewCommands.beforeApply(onShowProgressBarCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.onShowProgressBar(isShow);
        }

        viewCommands.afterApply(onShowProgressBarCommand);
    }

    public class OnShowProgressBarCommand extends ViewCommand<ChannelsView>
    {
        public final boolean isShow;

        OnShowProgressBarCommand(boolean isShow)
        {
            super("onShowProgressBar", OneExecutionStateStrategy.class);
            this.isShow = isShow;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.onShowProgressBar(isShow);
        }
    }

    @Override
    public void onShowError(String error)
    {
        // Carries text; the int overload below carries a resource id instead.
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(error);
        viewCommands.beforeApply(onShowErrorCommand);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.onShowError(error);
        }

        viewCommands.afterApply(onShowErrorCommand);
    }

    public class OnShowErrorCommand extends ViewCommand<ChannelsView>
    {
        public final String message;

        OnShowErrorCommand(String message)
        {
            super("onShowError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.onShowError(message);
        }
    }

    @Override
    public void onShowError(int errorResId)
    {
        // Same queue-then-forward steps as the String overload, with an int resource id as
        // payload.
        OnShowError1Command onShowError1Command = new OnShowError1Command(errorResId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for(ChannelsView view : views)
        {
            view.onShowError(errorResId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    public class OnShowError1Command extends ViewCommand<ChannelsView>
    {
        public final int resId;

        OnShowError1Command(int resId)
        {
            // Uses the same tag as the String error command.
            super("onShowError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        @Override
        public void apply(ChannelsView mvpView)
        {
            mvpView.onShowError(resId);
        }
    }
}
