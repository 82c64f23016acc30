/*
 * Presenter for the program screen: on first attach it asks the view to load the program URL from
 * the API service. On a start click it looks up the channel by id in the list given at
 * construction and asks the view to start the player with that channel and the stats.
 */
package tv.federal.ui.program.presenters;

import java.util.List;

import moxy.InjectViewState;

import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.program.views.ProgramView;

@InjectViewState
public class ProgramPresenter extends BasePresenter<ProgramView> {

    private final Stats stats;
    private final List<IChannel> channels;

    public ProgramPresenter(Stats stats, List<IChannel> channels) {
        this.stats = stats;
        this.channels = channels;
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        getViewState().onLoadProgram(mCoreServices.getApiService().getProgramUrl());
    }

    public void provideStartClick(int channelId) {
        IChannel channel;
        if ((channel = findChannelById(channelId)) == null)
            return;

        getViewState().startPlayer(channel, stats);
    }

    /**
     * Linear scan that returns the first channel whose id matches; a null list or no match gives
     * null, which makes provideStartClick do nothing.
     */
    private IChannel findChannelById(int channelId) {
        if (channels == null)
            return null;

        for (IChannel channel : channels) {
            if (channel.getId() == channelId)
                return channel;
        }
        return null;
    }

}
