/*
 * Shows the programme guide in a WebView and starts the player for the channel the page picks.
 * newInstance stores the channels and stats under "key_channels" and "key_stats", and
 * providePresenter reads them back by those same keys. onCreateView keeps the WebView that
 * onLoadProgram sets up and loads, and onDestroyView destroys it. A page call through the bridge
 * reaches presenter.provideStartClick on the main thread.
 */
package tv.federal.ui.program.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import tv.federal.R;
import tv.federal.data.responses.Channel;
import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.ui.program.presenters.ProgramPresenter;
import tv.federal.ui.program.views.ProgramView;
import tv.federal.utils.PlayerJSInterface;

/**
 * The programme guide: a web page whose JavaScript opens a channel through the "Android" bridge.
 */
public class ProgramFragment extends BaseFragment implements ProgramView {

    public static final String TAG = ProgramFragment.class.getSimpleName();

    /**
     * Not private, since the presenters binder assigns it directly.
     */
    @InjectPresenter
    ProgramPresenter presenter;

    private WebView webView;

    /**
     * Expects the arguments set by newInstance.
     */
    @ProvidePresenter
    ProgramPresenter providePresenter() {
        // Without arguments, getArguments() is null and this throws. A missing channel list
        // reaches the presenter as null; otherwise it is copied into a list typed by IChannel.
        List<Channel> channels = getArguments().getParcelableArrayList("key_channels");
        return new ProgramPresenter(getArguments().getParcelable("key_stats"),
                channels != null ? new ArrayList<IChannel>(channels) : null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program, container, false);
        webView = view.findViewById(R.id.wv_program);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        // After this, onLoadProgram would fail on the null field until the view is created again.
        webView = null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onLoadProgram(String url) {
        // The bridge is called on a background thread: the click goes on on the main thread.
        PlayerJSInterface playerJSInterface = new PlayerJSInterface();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        playerJSInterface.setProgramListener(channelId -> mainHandler.post(() -> presenter.provideStartClick(channelId)));

        // A default client keeps page links loading inside this WebView instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is added before loadUrl so the page being loaded can see it.
        webView.addJavascriptInterface(playerJSInterface, PlayerJSInterface.NAME);
        webView.loadUrl(url);
    }

    @Override
    public void startPlayer(IChannel channel, Stats stats) {
        // requireContext throws if the fragment is no longer attached.
        PlayerContainerActivity.startPlayer(requireContext(), channel, stats);
    }

    public static ProgramFragment newInstance(List<Channel> channels, Stats stats) {
        ProgramFragment fragment = new ProgramFragment();
        Bundle bundle = new Bundle();
        // putParcelableArrayList needs an ArrayList, so the list is copied; a null list throws
        // here.
        bundle.putParcelableArrayList("key_channels", new ArrayList<>(channels));
        bundle.putParcelable("key_stats", stats);
        fragment.setArguments(bundle);
        return fragment;
    }
}
