/*
 * Shows the list of subscription offers in a RecyclerView and passes subscribe taps to the
 * presenter that Moxy injects into the presenter field. The adapter is made in onCreate, so it
 * exists before onCreateView attaches it to the list, and the presenter later pushes lists into it
 * through onShowSubscriptions. Whenever the fragment resumes or becomes visible to the user, it
 * asks BillingService to query purchases again. onOpenManageSubscription opens the Play Store
 * subscription management page for a product id.
 */
package tv.federal.ui.subscriptions.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import moxy.presenter.InjectPresenter;

import tv.federal.R;
import tv.federal.di.services.BillingService;
import tv.federal.ui.base.adapters.BaseAdapter;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.subscriptions.adapters.SubscriptionsRVAdapter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;
import tv.federal.ui.subscriptions.presenters.SubscriptionsPresenter;
import tv.federal.ui.subscriptions.views.SubscriptionsView;

public class SubscriptionsFragment extends BaseFragment implements SubscriptionsView, BaseAdapter.OnItemClickListener {
    public static final String TAG = SubscriptionsFragment.class.getSimpleName();

    @InjectPresenter
    SubscriptionsPresenter presenter;

    /**
     * Created once per fragment instance in onCreate and reused by every view inflation.
     */
    private SubscriptionsRVAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SubscriptionsRVAdapter();
        adapter.setOnItemClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_subscriptions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BillingService.getInstance().queryPurchasesAsync();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible starts the purchase query; being hidden does nothing.
        if(isVisibleToUser) {
            BillingService.getInstance().queryPurchasesAsync();
        }
    }

    @Override
    public void onClick(View view, int position) {
        // The listener fires for clicks on any view in a row. Only the subscribe button acts, and
        // its row position goes to the presenter, which checks the range.
        if(view.getId() == R.id.btn_subscribe) {
            presenter.provideSubscribeClick(getActivity(), position);
        }
    }

    @Override
    public void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels) {
        adapter.update(subscriptionViewModels);
    }

    @Override
    public void onOpenManageSubscription(String sku) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?package=tv.federal&sku=" + sku)));
        }
        catch (ActivityNotFoundException exc) {
            // If no app can handle the view intent, a long toast reports an error instead of the
            // exception escaping.
            Toast.makeText(getContext(), "Произошла ошибка", Toast.LENGTH_LONG).show();
        }
    }

    public static SubscriptionsFragment newInstance() {
        return new SubscriptionsFragment();
    }


}
