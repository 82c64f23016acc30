/*
 * Shows a mixed grid of channel logos and ad banners from one list of items. Each item's type
 * ordinal serves as the view type, so creation picks a layout and holder from that ordinal and
 * binding casts the holder back by the same type. Logo taps go to the inherited click listener
 * with the adapter position, and banner holders request an ad on bind until one has loaded.
 */
package tv.federal.ui.channels.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.federal.R;
import tv.federal.data.models.ChannelListItem;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.adapters.BaseAdapter;

public class ChannelsRVAdapter
        extends BaseAdapter<RecyclerView.ViewHolder>
{
    private List<ChannelListItem> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // This reverses getItemViewType: the ordinal indexes back into values(), so both methods
        // must use the same enum.
        ChannelListItem.Type type = ChannelListItem.Type.values()[viewType];
        switch (type)
        {
            case channel:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_channel_item, parent, false);
                return new ChannelViewHolder(view);
            case first_ad_banner:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_first_banner_item, parent, false);
                return new AdsBannerViewHolder(view);
            case second_ad_banner:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_second_banner_item, parent, false);
                return new AdsBannerViewHolder(view);
            default:
                // Unreachable while every enum constant has a case; a new item type needs a branch
                // here and in onBindViewHolder.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public int getItemCount()
    {
        // Before the first update the list is null, so the count is zero and RecyclerView asks for
        // no positions.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        switch (items.get(position).getItemType())
        {
            // Items of type channel are cast to IChannel, so list entries that report this type
            // must implement it.
            case channel:
                ((ChannelViewHolder) holder).bind((IChannel) items.get(position));
                break;
            case first_ad_banner:
            case second_ad_banner:
                ((AdsBannerViewHolder) holder).bind();
            default:
                break;
        }
    }

    public void update(List<ChannelListItem> channels)
    {
        // The caller's list is kept by reference, and the whole grid is refreshed because no diff
        // is computed.
        this.items = channels;
        notifyDataSetChanged();
    }

    /**
     * The fragment's span lookup uses this to let banners fill a whole row.
     */
    public ChannelListItem getItem(int position)
    {
        return items.get(position);
    }

    class ChannelViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private ImageView ivLogo;

        ChannelViewHolder(View itemView)
        {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_logo);
            ivLogo.setOnClickListener(this);
        }

        private void bind(IChannel c)
        {
            ivLogo.setContentDescription(c.getName());
            Picasso.get().load(c.getLogo()).into(ivLogo);
        }

        @Override
        public void onClick(View v)
        {
            // This reports the holder's current adapter position, so the listener can find the
            // item even after items shift.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onClick(v, getAdapterPosition());
        }
    }

    static class AdsBannerViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The ad listener sets this once a banner loads, so later rebinds of a recycled holder
         * skip a new request.
         */
        private boolean isLoaded = false;
        private AdView adView;

        AdsBannerViewHolder(View itemView)
        {
            super(itemView);
            adView = itemView.findViewById(R.id.adView);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    isLoaded = true;
                }
            });
        }

        private void bind()
        {
            // A request is made on each bind until the first load succeeds; a failed load leaves
            // the flag false, so the next bind tries again.
            if (!isLoaded)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }
}
