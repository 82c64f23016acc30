/*
 * Hosts a live-stream player, built from a remote config URL, as a child fragment and connects its
 * custom control layout to ValvoroPlayerPresenter and to a PlayerContainerView activity. Setup
 * runs in two phases: onCreate commits the player fragment, and only when the player calls
 * onInitValvoroTVPlayer are the controls looked up, click listeners attached and the presenter
 * told the player is ready. View-updating methods null-check their views and the player because
 * these stay null until that second phase. The mute state lives in isMuted, survives recreation
 * through the saved state, and setVolume pushes it to both the volume button and the player.
 */
package tv.federal.ui.player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import moxy.presenter.InjectPresenter;
import moxy.presenter.ProvidePresenter;

import ru.welsavia.channelone.tv1player.player.PlayerLiveFragmentBuilder;
import ru.welsavia.channelone.tv1player.player.VideoPanel;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerListener;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.welsavia.channelone.tv1player.widget.ValvoroPlayerToolbarListener;

import tv.federal.R;
import tv.federal.ui.base.fragments.BaseFragment;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.presenters.ValvoroPlayerPresenter;
import tv.federal.ui.player.views.PlayerContainerView;
import tv.federal.ui.player.views.ValvoroPlayerView;

/**
 * Places the Valvoro player fragment into fl_container and wires the player's custom controls to
 * the presenter and to the hosting activity.
 */
public class ValvoroPlayerFragment extends BaseFragment implements
        ValvoroTVPlayerListener, ValvoroPlayerView,
        View.OnClickListener, ValvoroPlayerToolbarListener {

    public static final String TAG = "ValvoroPlayerFragment";

    /**
     * Argument keys are written by newInstance and read by providePresenter and
     * createFragmentWithPlayer; KEY_IS_MUTED is used only in the saved instance state.
     */
    private static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String KEY_CHANNEL_NAME = "key_channel_name";
    private static final String KEY_CHANNEL_LOGO = "key_channel_logo";
    private static final String KEY_CONFIG_URL = "key_config_url";
    private static final String KEY_HAS_MORE_SOURCES = "key_has_more_sources";
    private static final String KEY_IS_MUTED = "key_is_muted";

    @InjectPresenter
    ValvoroPlayerPresenter presenter;

    @ProvidePresenter
    ValvoroPlayerPresenter providePresenter() {
        // Reads the arguments set by newInstance; a missing channel id becomes -1 and a missing
        // more-sources flag becomes false.
        return new ValvoroPlayerPresenter(
                getArguments().getInt(KEY_CHANNEL_ID, -1),
                getArguments().getString(KEY_CHANNEL_NAME),
                getArguments().getString(KEY_CHANNEL_LOGO),
                getArguments().getBoolean(KEY_HAS_MORE_SOURCES, false)
        );
    }

    /**
     * Child player fragment, set only in createFragmentWithPlayer; its view holds every control
     * this class looks up.
     */
    private ValvoroTVPlayerFragment fragment;
    /**
     * Null until onInitValvoroTVPlayer, which is why each use checks it first.
     */
    private ValvoroTvPlayerApi playerApi;
    private LiveStreamControlsView liveStreamControlsView;

    /**
     * Kept only when the hosting activity implements PlayerContainerView; otherwise it stays null
     * and the next-source click does nothing.
     */
    private PlayerContainerView playerContainerView = null;

    //region Views
    private TextView tvCurrent;
    private TextView tvNext;
    private ProgressBar pbCurrent;
    private ImageView btnFavorite;
    private ImageView btnVolume;
    //endregion

    //region States
    private boolean isMuted = false;
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The callback is tied to this fragment's lifecycle, so it intercepts back presses only
        // while the fragment is at least started.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (playerApi != null) {
                    playerApi.pause();
                }
                // Disabling itself before forwarding stops the dispatcher from calling this same
                // callback again, so the press reaches the next callback or the activity's default
                // handling; the callback is never re-enabled.
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        if (context instanceof PlayerContainerView) {
            playerContainerView = (PlayerContainerView) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player fragment is built only on first creation. On restore only the mute flag is
        // read, and onInitValvoroTVPlayer applies it again once the player exists.
        if (savedInstanceState == null) {
            createFragmentWithPlayer();
        } else {
            isMuted = savedInstanceState.getBoolean(KEY_IS_MUTED);
            // playerApi and btnVolume are still null at this point, so this call changes nothing
            // on its own.
            setVolume(isMuted);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_valvoro, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the mute flag is saved; program text, favorite state and the player fields are not.
        outState.putBoolean(KEY_IS_MUTED, isMuted);
    }

    private void createFragmentWithPlayer() {
        PlayerLiveFragmentBuilder playerFragmentBuilder = new PlayerLiveFragmentBuilder();
        String configUrl = getArguments().getString(KEY_CONFIG_URL);
        // The builder receives the config URL and the custom controls layout before getResult is
        // called.
        playerFragmentBuilder.buildWithRemoteConfig(configUrl);
        playerFragmentBuilder.addCustomControlsResource(R.layout.valvoro_player_controller);

        fragment = playerFragmentBuilder.getResult();
        // The listener is registered before the transaction so that onInitValvoroTVPlayer is
        // delivered to this fragment.
        fragment.setValvoroTVPlayerListener(this);

        // commit() runs later, so the player's view is not available here. All control lookups
        // wait for onInitValvoroTVPlayer.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void onInitValvoroTVPlayer(ValvoroTvPlayerApi player) {
        // Stored first so the setVolume call further down can reach the player.
        playerApi = player;

        fragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        // Every lookup goes through the child fragment's view because the control layout is
        // inflated inside the player, not in fragment_valvoro.
        liveStreamControlsView = fragment.getView().findViewById(R.id.live_stream_controls);
        // Routes the controls view's toolbar callbacks to this fragment, where most of them are
        // empty.
        liveStreamControlsView.setToolbarControl(this);
        fragment.getView().findViewById(R.id.btn_zoom_up).setOnClickListener(this);
        fragment.getView().findViewById(R.id.btn_zoom_down).setOnClickListener(this);
        tvCurrent = fragment.getView().findViewById(R.id.tv_current_program);
        tvNext = fragment.getView().findViewById(R.id.tv_next_program);
        pbCurrent = fragment.getView().findViewById(R.id.program_progress);
        btnFavorite = fragment.getView().findViewById(R.id.btn_favorite);
        btnFavorite.setOnClickListener(this);
        btnVolume = fragment.getView().findViewById(R.id.btn_volume);
        btnVolume.setOnClickListener(this);

        fragment.setPlayerViewFillType(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

        // Runs after the program, favorite and volume views have been found, so any setProgram,
        // setFavorite or setVolume call it leads to can reach them.
        presenter.providePlayerInit();
        setVolume(isMuted); // делаем это здесь, на случай, если плеер был инициализирован позже

        fragment.getView().findViewById(R.id.btn_next_source).setOnClickListener(this);
        playerApi.disableSubtitles();
        // Makes the control bars and background visible once wiring is done.
        show();
    }

    /**
     * Stores every value the presenter and the player need; providePresenter and
     * createFragmentWithPlayer both read these arguments, so the fragment must be created here.
     */
    public static ValvoroPlayerFragment newInstance(int channelId, String channelName, String channelLogo, String configUrl, boolean hasMoreSources) {
        ValvoroPlayerFragment fragment = new ValvoroPlayerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CHANNEL_ID, channelId);
        args.putString(KEY_CHANNEL_NAME, channelName);
        args.putString(KEY_CHANNEL_LOGO, channelLogo);
        args.putString(KEY_CONFIG_URL, configUrl);
        args.putBoolean(KEY_HAS_MORE_SOURCES, hasMoreSources);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Advert and error events from the player are ignored.
     */
    @Override
    public void onAdvertValvoroTVPlayer(boolean requestAd) {
    }

    @Override
    public void onErrorValvoroTVPlayer(String msg, VideoPlayer.ErrorCode errorCode, boolean causedBySource) {

    }

    @Override
    public void onPausedAdvertValvoroTVPlayer() {
    }

    @Override
    public void show() {
        // Null until the child fragment has created its view, in which case nothing is shown or
        // hidden.
        View view = fragment.getView();
        if (view != null) {
            view.findViewById(R.id.rl_top_controls).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_bottom_controls).setVisibility(View.VISIBLE);
            view.findViewById(R.id.v_player_background).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        View view = fragment.getView();
        if (view != null) {
            // INVISIBLE rather than GONE keeps the bars' layout space, so neighbouring views do
            // not move when the controls hide.
            view.findViewById(R.id.rl_top_controls).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.rl_bottom_controls).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.v_player_background).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSetScale(Float scale) {
        try {
            // Scales the video frame on both axes around its default centre pivot; for example,
            // scale 1.5 draws it 50% larger without changing its layout bounds. Any exception,
            // such as a missing view or a wrong view type, is swallowed and the scale stays as it
            // was.
            FrameLayout frameLayout = (AspectRatioFrameLayout) fragment.getView().findViewById(R.id.exo_content_frame);
            frameLayout.setScaleX(scale);
            frameLayout.setScaleY(scale);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void setVolume(boolean isMuted) {
        // The button is activated when sound is on, so its state is the inverse of the flag; each
        // target is updated only once it exists.
        if (btnVolume != null) {
            btnVolume.setActivated(!isMuted);
        }
        if (playerApi != null) {
            playerApi.setVolumeEnabled(!isMuted);
        }
    }

    @Override
    public void setProgram(ProgramModel programModel) {
        // Each view is null before onInitValvoroTVPlayer, and calls made earlier are dropped, not
        // queued.
        if (tvCurrent != null) {
            tvCurrent.setText(programModel.getCurrent());
        }
        if (tvNext != null) {
            tvNext.setText(programModel.getNext());
        }
        if (pbCurrent != null) {
            // The progress bar becomes visible on the first program update.
            pbCurrent.setVisibility(View.VISIBLE);
            pbCurrent.setProgress(programModel.getCurrentProgress());
        }
    }

    @Override
    public void onSetChannelLogo(String channelLogoUrl) {
        if (fragment != null && fragment.getView() != null) {
            // Loads asynchronously into iv_logo and is skipped when the player view does not exist
            // yet.
            Picasso.get().load(channelLogoUrl).into((ImageView) fragment.getView().findViewById(R.id.iv_logo));
        }
    }

    @Override
    public void setNextSourceBtnVisibility(boolean availability) {
        if (fragment != null && fragment.getView() != null) {
            // GONE takes the button out of the layout entirely when no other source is available.
            fragment.getView().findViewById(R.id.btn_next_source).setVisibility(availability ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void pausePlayer() {
        if (playerApi != null) {
            playerApi.pause();
        }
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        if (btnFavorite != null) {
            btnFavorite.setActivated(isFavorite);
        }
    }

    @Override
    public void onClick(View view) {
        // Zoom and volume clicks first keep the control panel open; favorite and next-source
        // clicks do not.
        switch (view.getId()) {
            case R.id.btn_zoom_up:
                fixClosingPanelWhenClick();
                presenter.provideZoomUpClick();
                break;
            case R.id.btn_zoom_down:
                fixClosingPanelWhenClick();
                presenter.provideZoomDownClick();
                break;
            case R.id.btn_volume:
                fixClosingPanelWhenClick();
                // Muting toggles the local flag instead of going through the presenter; the new
                // value is then saved in onSaveInstanceState.
                isMuted = !isMuted;
                setVolume(isMuted);
                break;
            case R.id.btn_favorite:
                presenter.provideFavoriteClick();
                break;
            case R.id.btn_next_source: {
                if (playerContainerView != null) {
                    // Switching source is handled by the activity, not the presenter.
                    playerContainerView.onNextClick(true);
                }
                break;
            }
        }
    }

    /**
     * The toolbar callbacks from the controls view are no-ops here; zoom, volume and favorite work
     * through their own click listeners instead.
     */
    @Override
    public void onPlayClick() {

    }

    @Override
    public void onPauseClick() {

    }

    @Override
    public void onStopClick() {

    }

    @Override
    public void onQualityClick() {

    }

    @Override
    public void onSkipPrevious() {

    }

    @Override
    public void onPlaylistNext() {

    }

    @Override
    public void onPreviousClick() {

    }

    @Override
    public void onNextClick() {

    }

    @Override
    public void onSkipNext() {

    }

    /**
     * Mute events from the controls view are ignored; only the btn_volume click changes isMuted.
     */
    @Override
    public void onMute(boolean isMuted) {

    }

    @Override
    public void onSeek(int seek) {

    }

    @Override
    public void onSubtitlesButtonClick() {

    }

    @Override
    public void onTimelineChanged(long timelineChangeMillis) {

    }

    @Override
    public void onVideoResolutionChanged(int resolutionWidth, int resolutionHeight) {

    }

    @Override
    public void onTimezoneChanged(String timeZoneChange) {

    }

    // Notifies the panel's private actions listener of an interaction so the controls stay open
    private void fixClosingPanelWhenClick() {
        // There is nothing to notify before onInitValvoroTVPlayer has found the controls view.
        if (liveStreamControlsView == null) return;
        try {
            // actionsListener is declared on the direct superclass, so getDeclaredField must be
            // called on that class. If the library renames it, the exception is only printed and
            // the panel closes as usual.
            Class panelClass = LiveStreamControlsView.class.getSuperclass();
            Field field = panelClass.getDeclaredField("actionsListener");
            field.setAccessible(true);
            VideoPanel.Actions actions = (VideoPanel.Actions) field.get(liveStreamControlsView);
            // If the listener field holds null, the resulting NullPointerException is caught and
            // printed, just like a failed lookup.
            actions.onStartInteractionWithPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
