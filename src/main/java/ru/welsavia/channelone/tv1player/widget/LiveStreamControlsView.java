/*
 * Control panel for live streams. It has play, pause, quality and subtitle buttons, a progress
 * spinner and a control strip. initialize wires each button to the shared actions listener and
 * ends in the empty state. The player then moves the panel between the loading, seek, play, pause
 * and empty states; each calls the base version first and then sets the visibility of the spinner,
 * buttons and strip. hide, disable and enable act on the same four views.
 */
package ru.welsavia.channelone.tv1player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.entities.Subtitle;
import ru.welsavia.channelone.tv1player.util.Loggi;

public class LiveStreamControlsView extends BaseVideoControlsView {

    private ProgressBar progressBar;
    private ImageButton qualityButton;
    private Button subtitlesButton;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View controlPanel;

    /**
     * While this is true, hide() leaves the controls as they are.
     */
    private boolean notHideControls = false;
    /**
     * Affects only whether showLoading and showSeekState show the spinner; the other states set
     * its visibility directly.
     */
    private boolean progressBarIsVisible = true;

    public LiveStreamControlsView(Context context) {
        super(context);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveStreamControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initialize() {
        super.initialize();

        progressBar = findViewById(R.id.progress_bar);
        playButton = findViewById(R.id.play_button);
        pauseButton = findViewById(R.id.pause_button);
        controlPanel = findViewById(R.id.seek_bar_panel);
        qualityButton = findViewById(R.id.qualityButton);
        subtitlesButton = findViewById(R.id.subtitlesButton);

        playButton.setOnClickListener(view -> {
            // actionsListener starts as the base class's empty listener, so taps made before
            // setActionsListener need no null check.
            actionsListener.onPlayClick();
        });

        pauseButton.setOnClickListener(view -> {
            actionsListener.onPauseClick();
        });

        qualityButton.setOnClickListener(view -> {
            actionsListener.onQualityClick();
        });

        subtitlesButton.setOnClickListener(view -> {
            actionsListener.onSubtitlesClick();
        });

        // The panel starts with every control hidden until the player reports a state.
        showEmptyState();
    }

    public void setProgressBarVisibility(boolean progressBarIsVisible) {
        this.progressBarIsVisible = progressBarIsVisible;
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (progressBarIsVisible){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        // INVISIBLE keeps the strip's layout space while loading, unlike showEmptyState, which
        // uses GONE.
        controlPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showSeekState() {
        super.showSeekState();
        if (progressBarIsVisible){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        super.showEmptyState();

        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
    }

    @Override
    public void showPlayState() {
        super.showPlayState();
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Only the button that would change the current state is shown; on a TV player it also
        // takes focus so the remote can act on it at once.
        pauseButton.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);

        if (isTvPlayer){
            pauseButton.requestFocus();
        }
    }

    @Override
    public void showPauseState() {
        super.showPauseState();
        progressBar.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        controlPanel.setVisibility(View.VISIBLE);

        if (isTvPlayer){
            playButton.requestFocus();
        }
    }

    @Override
    public void hide() {
        // The controls are made INVISIBLE rather than GONE so the layout does not shift when they
        // reappear.
        if (notHideControls) return;
        super.hide();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "hide");
        progressBar.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        controlPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void disable() {
        super.disable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "disable");
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        pauseButton.setEnabled(false);
        controlPanel.setEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        Loggi.d(LiveStreamControlsView.class.getSimpleName(), "enable");
        progressBar.setEnabled(true);
        playButton.setEnabled(true);
        pauseButton.setEnabled(true);
        controlPanel.setEnabled(true);
    }

    @Override
    public void hasSubtitles(boolean has) {
        subtitlesButton.setVisibility(has ? VISIBLE : GONE);
    }

    @Override
    public void setSubtitle(@Nullable Subtitle subtitle) {
        super.setSubtitle(subtitle);
        // The label is shown only for a non-null subtitle whose isValid is true; otherwise the
        // text is cleared, while the button's visibility stays under hasSubtitles.
        if (subtitle != null && subtitle.isValid()) {
            subtitlesButton.setText(subtitle.getLabel());
        } else {
            subtitlesButton.setText("");
        }
    }
}
