/*
 * Shows a grid of channels for one category and keeps it in step with paid subscriptions. The
 * constructor builds the category tabs, putting a favorites tab and an all tab in front of the
 * server categories, and restores the last chosen tab from preferences. Every rebuild goes through
 * formChannelListAndShow, which refills the shared rvItems list, may insert ad banners and sends
 * that list to the view. Rebuilds happen on first attach, on reattach while favorites is shown, on
 * a billing change and on a tab change. Clicks index into the same list, so they always follow the
 * latest rebuild.
 */
package tv.federal.ui.channels.presenters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import moxy.InjectViewState;

import tv.federal.R;
import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.CategoryModelIcon;
import tv.federal.data.models.CategoryModelText;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.models.FirstAdBannerModel;
import tv.federal.data.models.SecondAdBannerModel;
import tv.federal.data.responses.CategoryResponse;
import tv.federal.data.responses.Channels;
import tv.federal.di.services.BillingService;
import tv.federal.domain.entities.IChannel;
import tv.federal.domain.entities.ISubscriptionChannel;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.channels.views.ChannelsView;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

import static tv.federal.utils.PreferenceKeys.KEY_FAVORITE_CHANNEL_IDS;
import static tv.federal.utils.PreferenceKeys.KEY_SELECTED_CATEGORY_ID;

@InjectViewState
public class ChannelsPresenter extends BasePresenter<ChannelsView>
        implements BillingService.SubscriptionChannelsChangeListener {

    /**
     * Server response holding the free channels and the categories, plus the settings whose stats
     * go to every startPlayer call.
     */
    private final Channels channels;
    /**
     * Channel to start on first attach; when neither the free nor the subscription list has this
     * id, nothing is started.
     */
    private final int channelIdToOpen;
    /**
     * Current tab id: Integer.MAX_VALUE is favorites, Integer.MAX_VALUE - 1 is all channels, and
     * any other value is matched against channel category ids.
     */
    private int selectedCategory;

    private final List<CategoryModel> categoryModels = new ArrayList<>();
    /**
     * Items last sent to the view, ad banners included; onChannelClick positions index into this
     * list.
     */
    private final List<ChannelListItem> rvItems = new ArrayList<>();


    public ChannelsPresenter(Channels channels, int channelIdToOpen) {
        this.channels = channels;
        // The two pseudo-categories take the top two int values as ids, which the rest of the
        // presenter tests for; tab order is favorites, all, then the server order.
        CategoryModelIcon favoriteCategory = new CategoryModelIcon(Integer.MAX_VALUE, R.drawable.ic_category_favorite);
        categoryModels.add(favoriteCategory);
        CategoryModelText allCategory = new CategoryModelText(Integer.MAX_VALUE - 1, Utils.getString(R.string.fragment_channels_category_all));
        categoryModels.add(allCategory);
        for (CategoryResponse category : channels.getCategories()) {
            categoryModels.add(new CategoryModelText(category));
        }
        this.channelIdToOpen = channelIdToOpen;
        // Without a saved choice the all tab is used; a saved id is taken as is, without checking
        // it against categoryModels.
        selectedCategory = PreferenceUtils.getPref().getInt(KEY_SELECTED_CATEGORY_ID, Integer.MAX_VALUE - 1);
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        // Any exception here is recorded to Crashlytics and the remaining steps are skipped, so a
        // failed list build also leaves the tabs unshown.
        try {
            List<ISubscriptionChannel> subscriptionChannels = BillingService.getInstance().getSubscriptionChannels();

            formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);

            // Free channels are searched first, so when both lists hold the id the free channel is
            // started.
            IChannel channelToStart = findChannelById(channels.getChannels(), channelIdToOpen);
            if (channelToStart == null)
                channelToStart = findChannelById(subscriptionChannels, channelIdToOpen);

            if (channelToStart != null)
                getViewState().startPlayer(channelToStart, channels.getSettings().getStats());

            getViewState().showCategories(categoryModels);
            getViewState().selectCategory(selectedCategory);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void attachView(ChannelsView view) {
        // Subscribes before super.attachView, so billing changes from now on rebuild the list;
        // detachView removes the subscription.
        BillingService.getInstance().subscribeToSubscriptionChannelsChanges(this);
        // Favorite ids are read from preferences at build time, so rebuilding on each attach
        // reflects ids changed since the last build; commands raised before super.attachView wait
        // in the view state until the view is attached.
        if (selectedCategory == Integer.MAX_VALUE) {
            List<ISubscriptionChannel> subscriptionChannels = BillingService.getInstance().getSubscriptionChannels();
            formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
        }
        super.attachView(view);
    }

    @Override
    public void detachView(ChannelsView view) {
        BillingService.getInstance().unsubscribeFromSubscriptionChannelsChanges(this);
        super.detachView(view);
    }

    /**
     * Linear scan returning the first channel with the id, or null when none matches, including
     * for an empty list.
     */
    private IChannel findChannelById(List<? extends IChannel> channels, int channelId) {
        for (IChannel channel : channels) {
            if (channel.getId() == channelId)
                return channel;
        }
        return null;
    }

    public void onChannelClick(int position) {
        try {
            // Banner positions can be clicked too; a non-channel item, like an index out of range,
            // ends in an exception that is only recorded, so no player starts.
            if (rvItems.get(position) instanceof IChannel) {
                IChannel channel = (IChannel) rvItems.get(position);
                getViewState().startPlayer(channel, channels.getSettings().getStats());
            } else {
                ChannelListItem channelListItem = rvItems.get(position);
                throw new IllegalArgumentException(channelListItem.getClass() + " is not a channel, position " + position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    // billing callback
    @Override
    public void onChange(List<ISubscriptionChannel> subscriptionChannels) {
        // Rebuilds with the stored tab whenever the billing service reports a new subscription
        // channel list.
        formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
    }

    /**
     * synchronized because rvItems is cleared and refilled in place; the same list instance is
     * sent to the view each time, so what the view holds changes on the next rebuild.
     */
    private synchronized void formChannelListAndShow(List<? extends ChannelListItem> freeChannels, List<ISubscriptionChannel> subscriptionChannels, int selectedCategory) {
        rvItems.clear();
        // The all tab lists free channels first, then subscription channels, unfiltered.
        if (selectedCategory == Integer.MAX_VALUE - 1) {
            rvItems.addAll(freeChannels);
            rvItems.addAll(subscriptionChannels);
        } else {
            if (this.selectedCategory == Integer.MAX_VALUE) {
                // Ids are compared as strings because the preference holds a string set; a missing
                // preference gives an empty set and so an empty list.
                Set<String> favoriteIds = PreferenceUtils.getPref().getStringSet(KEY_FAVORITE_CHANNEL_IDS, new HashSet<>());
                for (ChannelListItem channelListItem : freeChannels) {
                    if (channelListItem instanceof IChannel && favoriteIds.contains(String.valueOf(((IChannel) channelListItem).getId())))
                        rvItems.add(channelListItem);
                }
                for (ChannelListItem channelListItem : subscriptionChannels) {
                    if (channelListItem instanceof IChannel && favoriteIds.contains(String.valueOf(((IChannel) channelListItem).getId())))
                        rvItems.add(channelListItem);
                }
            } else {
                // A server category keeps channels whose categoryID equals the tab id, free ones
                // before subscription ones.
                for (ChannelListItem channelListItem : freeChannels) {
                    if (channelListItem instanceof IChannel && ((IChannel) channelListItem).getCategoryID() == selectedCategory)
                        rvItems.add(channelListItem);
                }
                for (ChannelListItem channelListItem : subscriptionChannels) {
                    if (channelListItem instanceof IChannel && ((IChannel) channelListItem).getCategoryID() == selectedCategory)
                        rvItems.add(channelListItem);
                }
            }
        }

        // Banners are skipped for an empty list and when the no-ads subscription is active.
        if (!rvItems.isEmpty() && !BillingService.getInstance().isNoAdsSubscribed()) {
            putAdBanners(rvItems);
        }
        // Only an empty favorites tab shows the hint; every other case hides the label, an empty
        // server category included.
        if (rvItems.isEmpty() && selectedCategory == Integer.MAX_VALUE) {
            getViewState().setLabelTextVisibility(true);
            getViewState().setLabelText(Utils.getString(R.string.fragment_channels_add_favorites));
        } else {
            getViewState().setLabelTextVisibility(false);
        }
        getViewState().onShowChannels(rvItems);
    }

    private void putAdBanners(List<ChannelListItem> channelItemListModels) {
        FirstAdBannerModel firstAdBannerModel = new FirstAdBannerModel();
        int firstAdBannerPositionInList = calcBannerListPosition(
                channelItemListModels,
                firstAdBannerModel.getSpanPosition(),
                firstAdBannerModel.getSpanSize()
        );
        // List.add accepts any index from 0 to size, so this guard only rejects a position past
        // the end.
        if (channelItemListModels.size() >= firstAdBannerPositionInList) {
            channelItemListModels.add(firstAdBannerPositionInList, firstAdBannerModel);
        }
        // The second banner's row is counted in the list that holds the first banner.
        SecondAdBannerModel secondAdBannerModel = new SecondAdBannerModel();
        int secondAdBannerPositionInList = calcBannerListPosition(
                channelItemListModels,
                secondAdBannerModel.getSpanPosition(),
                secondAdBannerModel.getSpanSize()
        );
        if (channelItemListModels.size() >= secondAdBannerPositionInList) {
            channelItemListModels.add(secondAdBannerPositionInList, secondAdBannerModel);
        }
    }

    private int calcBannerListPosition(List<ChannelListItem> channelItemListModels, int spanPosition, int spanSize) {
        // A span position of zero puts the banner at the top of the list.
        if (spanPosition == 0)
            return 0;

        // Sums item span sizes and counts items until the integer quotient of the sum by the
        // banner span size equals spanPosition - 1; that count is the insert index. With spanSize
        // 4, one-span channels and spanPosition 3, the quotient first reaches 2 at a sum of 8, so
        // the banner goes at index 8. A shorter list yields its size, putting the banner last.
        int rowWidth = 0;
        int bannerListPosition = 0;
        for (ChannelListItem channelItemModel : channelItemListModels) {
            rowWidth += channelItemModel.getSpanSize();
            bannerListPosition++;
            if (rowWidth / spanSize == spanPosition - 1)
                break;
        }
        return bannerListPosition;
    }

    public void provideCategoryChanged(int selectedCategoryId) {
        // An id missing from categoryModels changes nothing; with duplicate ids only the first
        // match is used.
        for (CategoryModel categoryModel : categoryModels) {
            if (categoryModel.getId() != selectedCategoryId)
                continue;

            this.selectedCategory = categoryModel.getId();
            // Saved so the constructor restores this tab next time.
            PreferenceUtils.edit().putInt(KEY_SELECTED_CATEGORY_ID, selectedCategory).apply();
            getViewState().selectCategory(selectedCategory);
            List<ISubscriptionChannel> subscriptionChannels = BillingService.getInstance().getSubscriptionChannels();
            formChannelListAndShow(channels.getChannels(), subscriptionChannels, selectedCategory);
            break;
        }
    }
}
