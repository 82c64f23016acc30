/*
 * RecyclerView adapter listing subscription plans: update copies a new list of view models and
 * redraws everything, and each view holder shows a plan's name, description, price and channel
 * icons. The icons are laid out in table rows of three, with a final shorter row for any
 * remainder, and the table is hidden when a plan has no channels. A subscribed plan shows a
 * success label instead of the subscribe button. A tap on the subscribe button is passed, with the
 * item's adapter position, to the click listener held by BaseAdapter.
 */
package tv.federal.ui.subscriptions.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import tv.federal.R;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

public class SubscriptionsRVAdapter extends BaseAdapter<SubscriptionsRVAdapter.SubscriptionViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before the first update.
     */
    private List<SubscriptionViewModel> subscriptionViewModels = new ArrayList<>();

    @NonNull
    @Override
    public SubscriptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_subscription_item, parent, false);
        return new SubscriptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriptionViewHolder holder, int position) {
        holder.bind(subscriptionViewModels.get(position));
    }

    @Override
    public int getItemCount() {
        return subscriptionViewModels.size();
    }

    public void update(List<SubscriptionViewModel> viewModels) {
        // Copying means later changes to the caller's list do not alter what the adapter holds
        // between notifications.
        subscriptionViewModels = new ArrayList<>(viewModels);
        // Every row is rebound, since no per-item change set is computed.
        notifyDataSetChanged();
    }

    class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvName;
        private TextView tvDesc;
        private TextView tvPrice;
        private TableLayout tlChannels;
        private Button btnSubscribe;
        private TextView tvSubscriptionSuccess;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tlChannels = itemView.findViewById(R.id.table_channels);
            // Lets the columns shrink so a row of three icons fits the table's width.
            tlChannels.setShrinkAllColumns(true);
            btnSubscribe = itemView.findViewById(R.id.btn_subscribe);
            // Only the subscribe button is wired to this holder, so taps elsewhere on the item
            // report nothing.
            btnSubscribe.setOnClickListener(this);
            tvSubscriptionSuccess = itemView.findViewById(R.id.tv_subscription_success);
        }

        public void bind(SubscriptionViewModel viewModel) {
            tvName.setText(viewModel.getName());
            tvDesc.setText(viewModel.getDesc());
            tvPrice.setText(viewModel.getPrice());
            // Clears icon rows left from the plan this recycled holder showed before.
            tlChannels.removeAllViews();

            // Integer division gives the number of full rows: 7 channels give 7 / 3 = 2 rows,
            // filling indices 0 to 5 as i * 3 + j.
            for (int i = 0; i < viewModel.getChannels().size() / 3; i++) {
                TableRow row = new TableRow(itemView.getContext());
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < 3; j++) {
                    ImageView imageView = new ImageView(itemView.getContext());
                    Picasso.get().load(viewModel.getChannels().get(i * 3 + j).getIcon()).into(imageView);
                    row.addView(imageView);
                }
                tlChannels.addView(row);
            }
            // Last, incomplete row holds the channels left after the full rows of three
            if (viewModel.getChannels().size() % 3 > 0) {
                TableRow row = new TableRow(itemView.getContext());
                row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                // offset is the first channel not in a full row: with 7 channels, 7 / 3 * 3 = 6,
                // and 7 % 3 = 1 icon, index 6, goes in this row.
                int offset = viewModel.getChannels().size() / 3 * 3;
                for (int i = 0; i < viewModel.getChannels().size() % 3; i++) {
                    ImageView imageView = new ImageView(itemView.getContext());
                    Picasso.get().load(viewModel.getChannels().get(offset + i).getIcon()).into(imageView);
                    row.addView(imageView);
                }
                tlChannels.addView(row);
            }

            // An empty channel list adds no rows, so the table is hidden.
            if (tlChannels.getChildCount() > 0) {
                tlChannels.setVisibility(View.VISIBLE);
            } else {
                tlChannels.setVisibility(View.GONE);
            }

            // Both branches set both views, because a recycled holder may still carry the
            // visibility left by a previous plan.
            if (viewModel.isSubscribed()) {
                btnSubscribe.setVisibility(View.GONE);
                tvSubscriptionSuccess.setVisibility(View.VISIBLE);
            } else {
                btnSubscribe.setVisibility(View.VISIBLE);
                tvSubscriptionSuccess.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or before a pending data change is laid out.
                mOnItemClickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
