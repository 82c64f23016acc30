/*
 * Hosts the channel grid and category chips for a presenter that decides what to show. The
 * channels and a channel id to open arrive as fragment arguments, which the presenter receives
 * when Moxy creates it. The presenter then pushes item lists, label text, categories and the
 * selected category back through the view methods. Logo taps and chip changes go back to the
 * presenter, which may ask the fragment to start the player, and purchases are queried again
 * whenever the screen resumes or becomes visible.
 */
package tv.federal.ui.channels.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.R;
import tv.federal.data.models.CategoryModel;
import tv.federal.data.models.CategoryModelIcon;
import tv.federal.data.models.CategoryModelText;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.Stats;
import tv.federal.di.services.BillingService;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.channels.presenters.ChannelsPresenter;
import tv.federal.ui.channels.views.ChannelsView;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.utils.Utils;

public class ChannelsFragment
        extends BaseFragment
        implements ChannelsView,
                   BaseAdapter.OnItemClickListener,
                   ChipGroup.OnCheckedChangeListener
{
    public static final String TAG = ChannelsFragment.class.getSimpleName();
    @InjectPresenter
    ChannelsPresenter presenter;
    private ChannelsRVAdapter adapter;
    private TextView tvLabel;
    private ChipGroup cgCategories;

    @ProvidePresenter
    ChannelsPresenter providePresenter()
    {
        // Reads the same two keys that newInstance writes, so the fragment must be created through
        // newInstance for them to be present.
        return new ChannelsPresenter(getArguments().getParcelable("key_channels"),getArguments().getInt("key_channel_id_to_open"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment instance, so it outlives view recreation and
        // keeps its last item list.
        adapter = new ChannelsRVAdapter();
        adapter.setOnItemClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);
        RecyclerView rvChannels = view.findViewById(R.id.rv_channels);
        // Banners span this many columns and so fill a row, while each channel takes one cell;
        // with 3 columns, for example, a banner takes all 3 cells.
        final int numberOfColumns = getResources().getInteger(R.integer.channels_banner_span_size);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                switch (adapter.getItem(position).getItemType())
                {
                    case channel:
                        return 1;
                    case first_ad_banner:
                    case second_ad_banner:
                        return numberOfColumns;
                }
                // Reached only if a type has no case above; such items take a single cell.
                return 1;

            }
        });
        rvChannels.setLayoutManager(gridLayoutManager);
        rvChannels.setAdapter(adapter);
        rvChannels.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // The 8 dp pad is set on all four sides of every item, so neighbouring items end
                // up 16 dp apart.
                int pad = (int) Utils.convertDpToPx(view.getContext(), 8);
                outRect.set(pad, pad, pad, pad);
            }
        });
        cgCategories = view.findViewById(R.id.cg_categories);
        cgCategories.setOnCheckedChangeListener(this);
        tvLabel = view.findViewById(R.id.tv_label);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Purchase state is refreshed each time the fragment returns to the foreground.
        BillingService.getInstance().queryPurchasesAsync();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible without a resume also triggers a purchase query.
        if (isVisibleToUser)
            BillingService.getInstance().queryPurchasesAsync();
    }

    @Override
    public void onShowChannels(List<ChannelListItem> channels)
    {
        adapter.update(channels);
    }

    @Override
    public void setLabelTextVisibility(boolean visible)
    {
        if (visible)
            tvLabel.setVisibility(View.VISIBLE);
        else
            tvLabel.setVisibility(View.GONE);
    }

    @Override
    public void setLabelText(String text)
    {
        tvLabel.setText(text);
    }

    @Override
    public void startPlayer(IChannel channel, Stats statistics)
    {
        PlayerContainerActivity.Companion.startPlayer(requireContext(), channel, statistics);
    }

    @Override
    public void showCategories(List<CategoryModel> categoryModels)
    {
        // The check skips the call when the chip group has not been found yet; otherwise each call
        // adds chips to those already in the group.
        if (cgCategories != null)
        {

            for (CategoryModel categoryModel : categoryModels)
            {
                Chip chip = (Chip) LayoutInflater.from(requireContext()).inflate(R.layout.chip_category, cgCategories, false);
                // The chip id is the category id, so checkedId in onCheckedChanged and the
                // argument of selectCategory are both category ids.
                chip.setId(categoryModel.getId());
                if (categoryModel instanceof CategoryModelIcon)
                {
                    // Icon chips drop text padding and use 4 dp chip padding, so the chip is sized
                    // for the icon alone.
                    chip.setChipIcon(ContextCompat.getDrawable(requireContext(), ((CategoryModelIcon) categoryModel).getIcon()));
                    chip.setChipStartPadding(Utils.convertDpToPx(requireContext(), 4));
                    chip.setChipEndPadding(Utils.convertDpToPx(requireContext(), 4));
                    chip.setTextStartPadding(0F);
                    chip.setTextEndPadding(0F);
                } else if (categoryModel instanceof CategoryModelText)
                {
                    chip.setText(((CategoryModelText) categoryModel).getNameText());
                }

                cgCategories.addView(chip);
            }
        }
    }

    @Override
    public void selectCategory(int categoryId)
    {
        // Detaching the listener stops this programmatic check from sending the presenter's own
        // selection back to it as a user change.
        cgCategories.setOnCheckedChangeListener(null);
        cgCategories.check(categoryId);
        cgCategories.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v, int position)
    {
        int viewId = v.getId();
        // Only clicks on the logo view reach the presenter; the position indexes the adapter's
        // current list, which also holds banner items.
        if (viewId == R.id.iv_logo)
            presenter.onChannelClick(position);
    }

    public static ChannelsFragment newInstance(Channels channels,
                                               int channelIdToOpen)
    {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle bundle = new Bundle();
        // The channels are stored as a parcelable and the id as an int, under the keys that
        // providePresenter reads.
        bundle.putParcelable("key_channels", channels);
        bundle.putInt("key_channel_id_to_open", channelIdToOpen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId)
    {
        // The id is passed on as given, including View.NO_ID if the group reports that nothing is
        // checked.
        presenter.provideCategoryChanged(checkedId);
    }
}
