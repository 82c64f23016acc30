/*
 * Runs the program-line refresh and view setup for a player whose playback is handled by the view;
 * the presenter's only playback command is a pause on detach. At most one 30-second refresh runs:
 * attachView and providePlayerInit dispose the old one before starting a new one, and detachView
 * disposes it. providePlayerInit also pushes the scale, logo, next-source visibility and favorite
 * state.
 */
package tv.federal.ui.player.presenters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import moxy.InjectViewState;

import tv.federal.ui.base.presenters.BasePlayerPresenter;
import tv.federal.ui.player.models.ProgramModel;
import tv.federal.ui.player.views.ValvoroPlayerView;
import tv.federal.utils.PreferenceUtils;

import static tv.federal.utils.PreferenceKeys.KEY_FAVORITE_CHANNEL_IDS;

@InjectViewState
public class ValvoroPlayerPresenter extends BasePlayerPresenter<ValvoroPlayerView> {

    private Disposable updateProgramTask;
    private final String channelLogoUrl;
    private final boolean hasMoreSources;

    public ValvoroPlayerPresenter(int channelId, String channelName, String channelLogoUrl, boolean hasMoreSources) {
        super(channelId, channelName);
        this.channelLogoUrl = channelLogoUrl;
        this.hasMoreSources = hasMoreSources;
    }

    @Override
    public void attachView(ValvoroPlayerView view) {
        super.attachView(view);
        releaseUpdateProgramTask();
        runProgramUpdateTask(channelID);
    }

    @Override
    public void detachView(ValvoroPlayerView view) {
        // The pause is requested before detaching, while the view is still attached.
        getViewState().pausePlayer();
        super.detachView(view);
        releaseUpdateProgramTask();
    }

    private void runProgramUpdateTask(int channelId) {
        if (channelId <= 0) // для каналов без идентификатора программа не загружается
            return;

        // Requests at once and then every 30 seconds; an error waits 3 seconds and resubscribes,
        // restarting that schedule.
        updateProgramTask = Observable.interval(0, 30, TimeUnit.SECONDS)
                .flatMap(aLong -> mCoreServices.getApiService().getApi().getProgram(channelId))
                .retryWhen(throwableObservable -> throwableObservable.delay(3, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ProgramModel program = new ProgramModel(response.getCurrent(), response.getNext(),
                            response.getDuration(), response.getNextProgramStart());
                    getViewState().setProgram(program);
                }, throwable -> {
                    if (!isNetworkException(throwable)) {
                        FirebaseCrashlytics.getInstance().recordException(throwable);
                    }
                });
    }

    /**
     * The field is cleared after disposal so no spent subscription is kept between a stop and the
     * next start.
     */
    private void releaseUpdateProgramTask() {
        if (updateProgramTask != null && !updateProgramTask.isDisposed()) {
            updateProgramTask.dispose();
            updateProgramTask = null;
        }
    }

    public void providePlayerInit() {
        releaseUpdateProgramTask();
        runProgramUpdateTask(channelID);

        getViewState().onSetScale(getScale(channelID));
        getViewState().onSetChannelLogo(channelLogoUrl);
        getViewState().setNextSourceBtnVisibility(hasMoreSources);

        // Favorite ids are stored as strings, so the int id is converted before lookup; a missing
        // set reads as empty, which marks the channel as not a favorite.
        Set<String> favoriteChannelIDs = PreferenceUtils.getPref().getStringSet(KEY_FAVORITE_CHANNEL_IDS, new HashSet<>());
        getViewState().setFavorite(favoriteChannelIDs.contains(String.valueOf(channelID)));
    }
}
